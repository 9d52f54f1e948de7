/*
 * Collects a new prayer's title, notes, schedule and target list through a PrayerViewController
 * built on the inflated prayer layout, and passes them to the injected AddPrayerPresenter when Add
 * is pressed. The list id and title come from the arguments set by newInstance. When list changing
 * is allowed, the presenter is asked for the lists and answers through showSelectPrayerListDialog,
 * and the chosen list is written back into the controller. The Add button stays disabled until the
 * controller reports the form valid, which is rechecked on each view change after the dialog is
 * shown.
 */
package com.solvolio.commonlogos.prayers.view

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.prayers.model.PrayerList
import com.solvolio.commonlogos.prayers.model.Schedule
import com.solvolio.commonlogos.prayers.presenter.AddPrayerPresenter
import com.solvolio.commonlogos.prayers.viewinterface.IAddPrayerView
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class NewPrayerDialog : Hilt_NewPrayerDialog(), IAddPrayerView {
    companion object {
        /**
         * The argument keys written here must match those read back in onCreateDialog.
         */
        fun newInstance(prayerListId: String, prayerListTitle: String, canChangeList: Boolean): NewPrayerDialog {
            val instance = NewPrayerDialog()
            val args = Bundle()
            args.putString("PrayerListId", prayerListId)
            args.putString("PrayerListTitle", prayerListTitle)
            args.putBoolean("CanChangeList", canChangeList)
            instance.arguments = args
            return instance
        }
    }

    @Inject
    lateinit var presenter: AddPrayerPresenter

    private val prayerViewController = PrayerViewController(this) { handleScheduleUpdates(it) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the dialog was not created through newInstance, because the arguments or these
        // keys would be missing.
        val prayerListId = requireArguments().getString("PrayerListId")!!
        val prayerListTitle = requireArguments().getString("PrayerListTitle")!!
        val canChangeList = requireArguments().getBoolean("CanChangeList")

        // The Add handler reads the list id from the controller, not from the argument, so a list
        // picked later in showSelectPrayerListDialog is the one used.
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.prayers_new_prayer_title)
            .setCancelable(true)
            .setPositiveButton(R.string.add) { _, _ ->
                presenter.addPrayer(prayerViewController.prayerListId, prayerViewController.getPrayerTitleText(), prayerViewController.getPrayerNotesText(), prayerViewController.schedule)
                dialog?.dismiss()
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                dialog?.dismiss()
            }

        val view = requireActivity().layoutInflater.inflate(R.layout.prayers2_prayer, null)
        val toolbar = view.findViewById<Toolbar>(R.id.prayers_toolbar)
        toolbar.visibility = View.GONE // Hide toolbar for dialog
        prayerViewController.initialisation(view, true)
        prayerViewController.setPrayerList(prayerListId, prayerListTitle)
        if (canChangeList) {
            prayerViewController.enablePrayerListSelection(::selectPrayerListRequested)
        }
        builder.setView(view)

        val dialog = builder.create()
        // getButton only returns the button once the dialog is shown, so the lookup and validation
        // hookup are deferred to this listener.
        dialog.setOnShowListener {
            okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            okButton.isEnabled = false
            prayerViewController.monitorViewChanges {
                okButton.isEnabled = prayerViewController.isValid()
            }
        }
        dialog.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
        return dialog
    }

    private fun handleScheduleUpdates(schedule: Schedule) {
        prayerViewController.handleScheduleUpdate(schedule)
    }

    /**
     * Assigned in the show listener; reading it before the dialog is shown throws.
     */
    private lateinit var okButton: Button

    private fun selectPrayerListRequested() {
        presenter.selectPrayerListRequested(prayerViewController.prayerListId)
    }

    /**
     * Picking an item updates the controller's list and dismisses only this chooser, leaving the
     * new-prayer dialog open.
     */
    override fun showSelectPrayerListDialog(prayerLists: List<PrayerList>, selected: Int) {
        val choices = prayerLists.map { it.title }.toTypedArray()
        val builder = AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(choices, selected) { dialog, which ->
                    val choice = prayerLists[which]
                    prayerViewController.setPrayerList(choice.id, choice.title)
                    dialog.dismiss()
                }
        builder.create().apply {
            window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
        }.show()
    }

    /**
     * The cast throws if there is no parent fragment or the parent does not implement
     * IPrayerListView.
     */
    override fun showError() {
        (parentFragment as IPrayerListView).showError()
    }
}
