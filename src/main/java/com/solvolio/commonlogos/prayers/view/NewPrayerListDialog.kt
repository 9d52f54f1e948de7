package com.solvolio.commonlogos.prayers.view

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.ifChanges
import com.solvolio.commonlogos.prayers.presenter.PrayerListsPresenter
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class NewPrayerListDialog(private val givenPresenter: PrayerListsPresenter? = null) : Hilt_NewPrayerListDialog() {
    /**
     * The presenter given to newInstance; a dialog recreated from saved state has none and uses
     * the presenter of the recreated list screen that shows it.
     */
    val presenter: PrayerListsPresenter
        get() = givenPresenter ?: (requireParentFragment() as PrayerListsFragment).presenter

    companion object {
        /**
         * The presenter is passed through the constructor, so it is not restored if the fragment
         * is recreated from saved state; the recreated dialog then takes its parent's presenter.
         */
        fun newInstance(presenter: PrayerListsPresenter): NewPrayerListDialog {
            return NewPrayerListDialog(presenter)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
                .setTitle(R.string.prayers_new_prayer_list_title)
                .setCancelable(true)
                .setPositiveButton(R.string.add) { _, _ ->
                    presenter.addPrayerList(titleView.text.toString())
                    dialog?.dismiss()
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    dialog?.dismiss()
                }

        val view = requireActivity().layoutInflater.inflate(R.layout.prayers2_new_prayer_list, null)
        titleView = view.findViewById(R.id.prayer_list_title)
        builder.setView(view)

        val dialog = builder.create()
        dialog.setOnShowListener {
            // The positive button is available only after the dialog is shown, hence the lookup
            // inside the show listener.
            okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // An empty title is not allowed, so Add stays disabled until the text is non-blank.
            okButton.isEnabled = false
            titleView.ifChanges {
                // A title of only spaces keeps Add disabled, since isNotBlank rejects whitespace.
                okButton.isEnabled = it.isNotBlank()
            }
        }
        dialog.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
        return dialog
    }

    private lateinit var okButton: Button
    private lateinit var titleView: EditText
}
