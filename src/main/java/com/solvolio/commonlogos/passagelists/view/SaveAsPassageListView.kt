/*
 * Shows the screens for saving a list of passage references, or grouped passage items, as a
 * passage list, and hands the user's choices to a SaveAsPassageListPresenter built around this
 * view. The presenter calls back into progressBarVisible, showBottomSheetDialog and
 * showMessageBar. The bottom sheet leads either to a title dialog for a new list or to a chooser
 * for an existing one. Both title dialogs share one builder and differ only in which presenter
 * method gets the typed title.
 */
package com.solvolio.commonlogos.passagelists.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.EditText
import com.lansavio.mobileapi.models.GetMilestonesInRangeRequestDto
import com.lansavio.passagelistsapi.models.PassageListItemDto
import com.lansavio.passagelistsapi.models.PassageListItemsGroupDto
import com.solvolio.architecture.LogosMessagebar
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetDialog
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetItem
import com.solvolio.commonlogos.DocumentListFragment
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.passagelists.presenter.SaveAsPassageListPresenter
import com.solvolio.commonlogos.passagelists.viewinterface.ISaveAsPassageListView
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.DocumentsScreen

class SaveAsPassageListView(val context: Context, val showProgressBar: ((Boolean) -> Unit)?) : ISaveAsPassageListView {

    /**
     * Created as soon as the view is, with this view passed in, so the presenter's calls to the
     * view interface land on this instance.
     */
    private val presenter = SaveAsPassageListPresenter(this)

    override fun progressBarVisible(visible: Boolean) {

        // When no callback was supplied, progress changes are ignored.
        showProgressBar?.invoke(visible)
    }

    override fun showBottomSheetDialog(references: List<PassageListItemDto>) {
        // Each option's lambda captures the same references list, so whichever option is picked
        // acts on exactly the list passed here.
        val bottomSheetDialogOptions = listOf(
            LansavioBottomSheetItem(R.string.reference_scanner_create_passage_list
            ) { showNewPassageListDialog(references) },
            LansavioBottomSheetItem(R.string.reference_scanner_add_to_existing_passage_list
            ) { showPassageListChooser(references)})
        LansavioBottomSheetDialog(context, bottomSheetDialogOptions, null).show()
    }

    override fun showMessageBar(message: CharSequence) {

        LogosMessagebar.makeToast(context, message).show()
    }

    fun showNewPassageListDialog(references: List<PassageListItemDto>) {
        doShowNewPassageListDialog  { newPassageListTitle ->
            presenter.saveResults(newPassageListTitle, references)
        }
    }

    fun setGroupedPassageListTitleDialog( resourceIds: List<String>, items: List<PassageListItemsGroupDto>) {
        doShowNewPassageListDialog { newPassageListTitle ->
            presenter.saveGroupedPassageList(newPassageListTitle, resourceIds, items)
        }
    }
    /**
     * The saveHandler decides what a confirmed title is saved as, which lets flat references and
     * grouped items share this one dialog.
     */
    private fun doShowNewPassageListDialog(saveHandler: (String) -> Unit) {
        val dialog = LayoutInflater.from(context).inflate(R.layout.rename_document_popup, null)
        val et: EditText = dialog.findViewById(R.id.new_document_name)
        // Puts the cursor after any text the inflated field already holds.
        et.setSelection(et.text.length)

        // The title is read when Save is clicked, not when the dialog is built, and it is passed
        // on as typed with no check, even when empty.
        val listener = DialogInterface.OnClickListener { _, _ ->
            saveHandler(et.text.toString())
        }

        // Cancel has no listener, so it only closes the dialog and saveHandler is never called.
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.reference_scanner_passage_list_title)
            .setView(dialog)
            .setPositiveButton(R.string.save, listener)
            .setNegativeButton(R.string.cancel, null)

        builder.create().show()
    }


    fun showPassageListChooser(references: List<PassageListItemDto>) {
        val screen = DocumentsScreen(
            DocumentListFragment.KindMode.PASSAGE_LIST,
            true,
            getString(R.string.reference_scanner_add_to_passage_list)
        )
        // With no navigator for this context, nothing is shown and the references are dropped.
        ScreenNavigator.get(context)?.let { screenNavigator ->
            screenNavigator.buildNavigation(screen)
                .excludeFromHistory()
                .forResult { result ->
                    (result as? IDocumentInfo)?.let {
                        // The chooser is closed before the presenter starts adding the references
                        // to the picked list.
                        screenNavigator.goBack()
                        presenter.onAddToPassageList(it, references)
                    }
                }
                .go()
        }
    }


    /**
     * The presenter builds the list from the milestone range in the request.
     */
    fun onSaveAsPassageList(request: GetMilestonesInRangeRequestDto) {
        presenter.createPassageListFromMilestones(request)
    }
}
