/*
 * Starts note and highlight actions for a text selection or reference, either by navigating
 * straight to a style screen or by creating a note in the background. Each creating method builds
 * its own NoteDao and runs the create call inside launch with defaultErrorHandler. When the call
 * returns, it switches to Dispatchers.Main to open the new note. The object shares only the
 * coroutine scope it inherits from CoroutineScopeBase, so calls keep no state between them. Every
 * ScreenNavigator navigation here is marked excludeFromHistory.
 */
package com.solvolio.commonlogos.resourcedisplay

import android.content.Context
import android.util.Log

import com.lansavio.notesapi.v1.models.NoteHighlight
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.digitallibrary.ResourceTextRange
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.model.NoteDao
import com.solvolio.notestool.HighlightStyleScreen
import com.solvolio.notestool.HighlightStyleUpdateScreen
import com.solvolio.notestool.NotesScreen
import com.solvolio.navigation.NotesAppCommand
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.utility.android.CrashUtility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ResourceNoteEditHelper : CoroutineScopeBase() {
    fun createHighlight(resourceId: String?, version: String?, length: Int, offset: Int, context: Context) {
        ScreenNavigator.get(context)!!
            .buildNavigation(HighlightStyleScreen(resourceId, version, length, offset))
            .excludeFromHistory()
            .go()
    }

    fun createHighlightForTextRange(
        textRange: ResourceTextRange,
        style: String?,
        markupStyle: VisualMarkupNamedStyle?,
        notebookId: String?
    ) {
        val notesApi = NoteDao()
        // CUSTOM is the default when no markup style is given. A named style maps to HIGHLIGHT for
        // the internal highlight style, to NONE for the internal no-highlight style, and to CUSTOM
        // otherwise.
        var highlight = NoteHighlight.CUSTOM
        if (markupStyle != null) {
            highlight = if (VisualMarkupInternalStyle.isInternalHighlightStyle(markupStyle)) {
                NoteHighlight.HIGHLIGHT
            } else if (VisualMarkupInternalStyle.isInternalNoHighlightStyle(markupStyle)) {
                NoteHighlight.NONE
            } else {
                NoteHighlight.CUSTOM
            }
        }
        // Custom highlights need a style; fall back to yellow when none is given
        var styleId = style
        // Example: a null style with a null markup style gives CUSTOM and styleId "Yellow". With
        // the internal highlight style, styleId stays null.
        if (highlight == NoteHighlight.CUSTOM && (styleId == null || styleId.isEmpty())) {
            styleId = "Yellow"
        }
        launch(defaultErrorHandler) {
            val note = notesApi.createNewHighlightForTextRange(textRange, styleId, highlight)
            // The notebook switch needs the id that creation returns, so it runs after creation in
            // the same coroutine. A null notebookId skips it.
            notebookId?.let {
                notesApi.switchNotebook(note.id, it)
            }
        }
    }

    fun createNoteForTextRange(textRange: ResourceTextRange, context: Context) {
        val notesApi = NoteDao()
        launch(defaultErrorHandler) {
            CrashUtility.logMessage(
                Log.DEBUG,
                "ResourcNoteEditHelper",
                "reading_selection_createNoteForTextRange"
            )
            val note = notesApi.createNewNoteForTextRange(textRange)
            // Navigation moves to the main dispatcher because it drives the UI. The note id comes
            // from the background create call above.
            launch(Dispatchers.Main) {
                ScreenNavigator.get(context)
                    ?.buildNavigation(NotesScreen(listOf(note.id)))
                    ?.excludeFromHistory()
                    ?.go()
            }
        }
    }

    fun createNoteForReference(reference: String, context: Context) {
        val notesApi = NoteDao()
        launch(defaultErrorHandler) {
            val note = notesApi.createNewNoteForReference(reference)
            launch(Dispatchers.Main) {
                ScreenNavigator.get(context)
                    ?.buildNavigation(NotesScreen(listOf(note.id)))
                    ?.excludeFromHistory()
                    ?.go()
            }
        }
    }

    /**
     * This only navigates; the style change for the given note is left to
     * HighlightStyleUpdateScreen.
     */
    fun updateHighlightStyle(noteId: String, fragmentTitle: String, context: Context) {
        ScreenNavigator.get(context)!!.buildNavigation(
            HighlightStyleUpdateScreen(
                noteId,
                fragmentTitle
            )
        ).excludeFromHistory().go()
    }

    fun createNoteWithText(noteRichText: String) {
        val notesApi = NoteDao()
        launch(defaultErrorHandler) {
            val note = notesApi.createNewNoteWithText(noteRichText)
            launch(Dispatchers.Main) {
                // Opens the new note through NotesAppCommand instead of ScreenNavigator, so no
                // Context is needed.
                NotesAppCommand(NotesScreenType.NOTE.name, note.id).execute()
            }
        }
    }
}
