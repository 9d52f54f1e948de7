/*
 * Shows one prayer for viewing or editing, and hands loading, saving and deletion to the injected
 * presenter. newInstance packs three ids into the arguments. onViewCreated reads them back and
 * asks the presenter to load, and the presenter answers through loadPrayer, which fills the view
 * controller, sets editability and starts change tracking. The editable delegate rebuilds the
 * toolbar whenever editability flips, so the delete item follows it. Text or schedule edits set
 * changed, which loadPrayer clears, and saveChanges sends the controller's current values to the
 * presenter.
 */
package com.solvolio.commonlogos.prayers.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.prayers.model.Prayer
import com.solvolio.commonlogos.prayers.model.Schedule
import com.solvolio.commonlogos.prayers.model.isEditable
import com.solvolio.commonlogos.prayers.presenter.PrayerPresenter
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerView
import com.solvolio.workspace.WorkspaceControlService
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.properties.Delegates

@AndroidEntryPoint
class PrayerFragment : Hilt_PrayerFragment(), IPrayerView {

    companion object {
        /**
         * The keys here must match those read in onViewCreated, since a missing key makes the !!
         * reads there throw.
         */
        fun newInstance(prayerId: String, prayerListId: String, navigatedFromPrayerListId: String) =
            PrayerFragment().apply {
                arguments = Bundle().apply {
                    putString("NavigatedFromPrayerListId", navigatedFromPrayerListId)
                    putString("PrayerListId", prayerListId)
                    putString("PrayerId", prayerId)
                }
            }
    }

    /**
     * These are assigned from the arguments in onViewCreated, and reading them before that throws
     * because they are lateinit.
     */
    private lateinit var navigatedFromPrayerListId: String
    private lateinit var prayerId: String
    private lateinit var prayerListId: String

    lateinit var presenter : PrayerPresenter
        @Inject set

    /**
     * It starts as true, so loading a non-editable prayer rebuilds the toolbar and hides delete.
     * Assigning the value it already holds does nothing.
     */
    private var editable by Delegates.observable(true) { _, oldEditable, newEditable ->
        if (newEditable != oldEditable) {
            initializeToolbar(toolbar)
        }
    }

    /**
     * Schedule edits from the controller go through handleScheduleUpdates so that they can mark
     * the prayer as changed.
     */
    private val prayerViewController =
        PrayerViewController(this, ::handleScheduleUpdates)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.prayers2_prayer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navigatedFromPrayerListId = requireArguments().getString("NavigatedFromPrayerListId")!!
        prayerListId = requireArguments().getString("PrayerListId")!!
        prayerId = requireArguments().getString("PrayerId")!!

        prayerViewController.initialisation(view, false)

        view.findViewById<ScrollView>(R.id.scroll_view).setOnTouchListener(
            WorkspaceControlService.createTouchListener(
                requireContext(),
                { true },
                { true }
            )
        )

        // The load ends in a call back to loadPrayer, which is where the view gets filled.
        presenter.loadPrayer(prayerId, prayerListId, navigatedFromPrayerListId)
    }

    override fun loadPrayer(prayer: Prayer, schedule: Schedule) {
        // This is assigned before the controller is filled, and a change from the previous value
        // rebuilds the toolbar.
        editable = prayer.isEditable()
        prayerViewController.loadPrayer(prayer, schedule)
        prayerViewController.setEditable(editable)

        // It is cleared after the fields are filled and before monitoring starts, so loading
        // itself is not counted as an edit.
        changed = false
        prayerViewController.monitorViewChanges {
            changed = true
        }
    }

    override fun saveChanges() {
        presenter.updatePrayer(
            prayerId,
            prayerListId,
            prayerViewController.getPrayerTitleText(),
            prayerViewController.getPrayerNotesText(),
            prayerViewController.getAnswerText(),
            prayerViewController.schedule
        )
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        showHomeAsUp(true, this::goToPreviousScreen)
        toolbar.title = getString(R.string.prayers_prayer_title)

        // Clearing first keeps repeated calls, one for each editability change, from stacking
        // duplicate menu items.
        toolbar.menu.clear()
        MenuInflater(context).inflate(R.menu.prayers2_prayer_menu, toolbar.menu)
        toolbar.menu.findItem(R.id.delete).isVisible = editable

        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.delete -> {
                    AlertDialog.Builder(requireContext())
                        .setMessage(R.string.prayers_delete_prayer)
                        .setPositiveButton(R.string.ok) { dialog, _ ->
                            presenter.deletePrayer(prayerId, prayerListId)
                            // It navigates back right after asking for the deletion, without
                            // waiting for any result from the presenter.
                            goToPreviousScreen()
                            dialog.dismiss()
                        }
                        .setNegativeButton(R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
                }
                else -> {
                    Log.w("PrayerFragment", "Unhandled menu item ${item.title}")
                }
            }
            // Returning true marks every item as handled, including unrecognised ones that are
            // only logged.
            true
        }
    }

    override fun refresh() {
        presenter.loadPrayer(prayerId, prayerListId, navigatedFromPrayerListId)
    }

    private fun handleScheduleUpdates(schedule: Schedule){
        // Compared before handleScheduleUpdate applies the new schedule, so schedule still holds
        // the old one. Once changed is true it stays true until the next loadPrayer.
        changed = changed || (schedule != prayerViewController.schedule)
        prayerViewController.handleScheduleUpdate(schedule)
    }

    private fun goToPreviousScreen() {
        // This returns to the list the user came from, which may differ from the prayer's own
        // list.
        showScreen(PrayersScreenType.PRAYER_LIST, navigatedFromPrayerListId)
    }

    override fun changeObserver(prayerListId: String, prayerId: String?) {
        // It refreshes only for a notification about this exact prayer, and a null prayerId never
        // matches because this.prayerId is a non-null String.
        if(this.prayerListId == prayerListId && this.prayerId == prayerId) refresh()
    }
}
