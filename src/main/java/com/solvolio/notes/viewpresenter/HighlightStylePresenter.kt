/*
 * Drives the highlight-style screen. It picks the style to show for a new or existing note,
 * creates highlights, and updates a note's style through the note data layer, with the view
 * updated on the main thread.
 */
package com.solvolio.notes.viewpresenter

import com.lansavio.notesapi.v1.models.NoteHighlight
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.notes.model.DefaultHighlightNotebookManager
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NoteIconStyle
import com.solvolio.notes.viewinterface.IHighlightStyle
import com.solvolio.utility.StringUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HighlightStylePresenter(val view: IHighlightStyle) : CoroutineScopeBase() {

    private val noteDao = NoteDao()

    fun loadNote(noteId: String, createdFromResource: Boolean) {
        // With no note id there is nothing to fetch, so the style is chosen at once: the recent
        // style when started from a resource, otherwise the default.
        if (StringUtility.isNullOrEmpty(noteId)) {
            view.expandItem(0)
            if (createdFromResource) {
                view.setUpStyle(NoteIconStyle.recentStyle)
            } else {
                view.setUpStyle(NoteIconStyle.defaultStyle)
            }
        } else {
            launch (getDefaultErrorHandler()) {
                val note = noteDao.getNoteById(noteId)
                val style = note.style
                // A stored note without a style falls back to the empty style, not the default.
                val noteStyle: NoteIconStyle = style?.let { NoteIconStyle(it) } ?: NoteIconStyle.emptyStyle

                launch(Dispatchers.Main) {
                    view.expandItem(0)
                    view.setUpStyle(noteStyle)
                }
            }
        }
    }

    fun createHighlight(resourceId: String, resourceVersion: String, textRangeLength: Int, textRangeOffset: Int, style: String, highlightStyle: NoteHighlight) {
        launch (getDefaultErrorHandler()) {
            val dto = noteDao.createNewHighlightWithStyle(resourceId, resourceVersion, textRangeLength, textRangeOffset, style, highlightStyle)
            // The new highlight moves to a notebook only when one is set, and the modal closes
            // either way.
            DefaultHighlightNotebookManager.getActualNotebookId()?.let { noteDao.switchNotebook(dto.id, it) }
            launch(Dispatchers.Main) {
                view.dismissModal()
            }
        }
    }

    fun updateNoteHighlightStyle(noteId: String, markupStyle: String, highlightStyle: NoteHighlight) {
        // Called directly rather than launched in the coroutine scope like the other data calls.
        noteDao.updateNoteHighlightStyle(noteId, markupStyle, highlightStyle)
    }

    companion object
}
