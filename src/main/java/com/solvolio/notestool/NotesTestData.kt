/*
 * Finds every note whose rich text contains a fixed marker and deletes them in one call, inside a
 * coroutine started on this scope with its default error handler. It pages through search results
 * until no next key comes back, collects matching ids, then deletes; toasts on the main thread
 * report the start and the final count.
 */
package com.solvolio.notestool

import android.widget.Toast
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.UIContextHolder
import com.solvolio.notes.model.NoteDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Removes the notes made for testing: those whose text contains the test marker.
 */
class NotesTestData : CoroutineScopeBase() {
    private val marker = "X_NOTE_TEST"

    fun deleteTestNotes() {
        launch(defaultErrorHandler) {
            showMsg("Deleting test notes.")
            val noteDao = NoteDao()
            val ids = mutableListOf<String>()
            var nextKey: String? = null
            // The search returns pages of notes; every page is read before anything is deleted.
            do {
                val response = noteDao.findNotes(nextKey, marker, null)
                // Search hits are checked again against the rich text, so a note with no content
                // or no rich text is never collected.
                ids += response.notesList
                    .filter { it.content?.richText?.contains(marker) == true }
                    .map { it.id }
                nextKey = response.nextNoteKey
            } while (nextKey != null)

            if (ids.isNotEmpty()) {
                noteDao.deleteNotes(ids, true)
            }
            showMsg("Finished deleting ${ids.size} test notes.")
        }
    }

    private fun showMsg(message: String) {
        launch(Dispatchers.Main) {
            Toast.makeText(UIContextHolder.context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
