/*
 * Contract for the fragment that hosts the notes screens, through which child views and modals ask
 * for navigation and shared updates. It covers switching screens by NotesScreenType with an
 * optional id, and search text. It covers opening and closing modals for filters, notebooks, tags,
 * anchors, note style and highlight style, and reporting chosen styles back. It also exposes the
 * shared settings model, the toolbar and visibility checks.
 */
package com.solvolio.notes.viewinterface

import androidx.appcompat.widget.Toolbar

import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.notes.model.FilterItemModel
import com.solvolio.notes.model.NotesScreenSettingsModel
import com.solvolio.notes.view.NotesScreenType

interface INotesParentFragment {
    /**
     * id defaults to null, so callers may pass only the screen type and implementers get null.
     */
    fun goToNotesScreen(notesScreen: NotesScreenType?, id: String? = null)
    fun updateSearchText(searchText: String)
    fun showViewSettings()
    fun createPopupOptions(request: ResourcePanelNavigationRequest)
    fun openFilterModal(searchTerm: String?, notebookId: String?, trashed: Boolean)
    fun closeModal()
    fun closeModalFragment()
    fun openNotebookModal(notebookId: String?)
    fun newNotebookSelected(notebookId: String?)
    fun notifyModelListChanged()
    fun updateCollapsedGroups(groupIdList: List<Long>)
    fun updateModelList(filtersList: List<FilterItemModel>)
    fun openEditTagsModal(noteIds: List<String>)
    fun openAddAnchorsModal()
    fun setSyncingIcon()
    fun removeTrashedNoteFromList(noteId: String)
    fun openNoteStyleModal(noteId: String)
    fun newNoteIconStyle(noteIndicator: NoteIndicator, noteColor: NoteColor)
    fun openHighlightStyleModal(noteId: String)
    fun newNoteHighlightStyle(newStyle: String, highlightStyle: NoteHighlight)
    fun isModal(): Boolean
    fun createNewNote(noteId: String)
    fun showHomeAsUp(homeAsUp: Boolean, onClickAction: () -> Unit)
    fun currentlyVisible(): Boolean
    /**
     * Both getModel and getToolbar may return null, so callers must check before use.
     */
    fun getModel(): NotesScreenSettingsModel?
    fun getToolbar(): Toolbar?
    fun isInTopWorksheetSection(): Boolean
}
