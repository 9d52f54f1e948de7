/*
 * Loads a note's icon style and hands it to the INoteStyle view. A blank id is answered at once
 * with the default style, on the caller's thread. Otherwise the note is fetched in a coroutine,
 * and the style is passed to the view on Dispatchers.Main.
 */
package com.solvolio.notes.viewpresenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NoteIconStyle
import com.solvolio.notes.viewinterface.INoteStyle
import com.solvolio.utility.StringUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IconPresenter(val view: INoteStyle) : CoroutineScopeBase() {

    private val noteDao = NoteDao()

    fun loadNote(noteId: String) {
        if (StringUtility.isNullOrEmpty(noteId)) {
            view.setUpStyle(NoteIconStyle.defaultStyle)
            return
        }
        launch(defaultErrorHandler) {
            val noteDto = noteDao.getNoteById(noteId)
            // A note without a style gets emptyStyle, not the defaultStyle used for a blank id.
            val style = if (noteDto.style != null) {
                val noteStyle = noteDto.style!!
                NoteIconStyle(noteStyle)
            } else {
                NoteIconStyle.emptyStyle
            }
            launch(Dispatchers.Main) {
                view.setUpStyle(style)
            }
        }
    }

    companion object {
    }
}
