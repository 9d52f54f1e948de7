/*
 * Fetches notes by id and maps them to Note models. It keeps only the notes whose first anchor has
 * a text range, then passes that list to the IListNotesView on Dispatchers.Main.
 */
package com.solvolio.notes.viewpresenter

import com.lansavio.notesapi.v1.models.NoteDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.notes.model.Note
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NoteMapper
import com.solvolio.notes.viewinterface.IListNotesView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ListNotesPresenter(val view: IListNotesView) : CoroutineScopeBase() {

    internal var notesDao = NoteDao()
    internal var noteMapper = NoteMapper()

    fun getNotes(noteIds: List<String>) {
        launch(defaultErrorHandler) {
            val noteDtos = ArrayList<NoteDto>()
            // Fetches one note per id, in order, so a repeated id is fetched and listed twice.
            noteIds.forEach {
                noteDtos.add(notesDao.getNoteById(it))
            }

            val notes = noteMapper.fromNoteDtoList(noteDtos)

            val anchoredNotes = mutableListOf<Note>()
            notes.forEach { note ->
               val anchorTextRange = note.noteAnchors?.firstOrNull()?.textRange
               if (anchorTextRange != null) {
                   anchoredNotes.add(note)
               }
            }

            launch(Dispatchers.Main) {
                view.loadNotes(anchoredNotes)
            }
        }
    }

}
