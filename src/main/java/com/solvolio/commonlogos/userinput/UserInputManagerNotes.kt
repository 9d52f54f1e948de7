/*
 * Keeps one shared instance that reads and creates notes tied to an input box, keyed by resource
 * id and input id.
 */
package com.solvolio.commonlogos.userinput

import android.util.Log
import com.solvolio.notes.model.NoteDao

class UserInputManagerNotes private constructor() {
    private val noteDao = NoteDao()

    companion object {
        val instance = UserInputManagerNotes()
    }

    fun getInputValue(resourceId: String, inputId: String): String {
        // Returns the note's rich text, or an empty string when there is no note, no content or no
        // rich text.
        return noteDao.getNoteForInputBox(resourceId, inputId)?.content?.richText ?: ""
    }

    fun getOrCreateUserInputNoteId(resourceId: String, resourceVersion: String, inputId: String, offset: Int): String {
        // An existing note is reused as it is, and the version and offset only apply when a new
        // note is created with empty content.
        var note = noteDao.getNoteForInputBox(resourceId, inputId)
        if (note != null) {
            Log.d("UserInputManagerNotes", "Updating note with id: $inputId offset $offset")
        } else {
            Log.d("UserInputManagerNotes", "Creating note with id: $inputId offset $offset")
            note = noteDao.createNoteForInputBox(resourceId, resourceVersion, inputId, offset, "")
        }
        return note.id
    }
}
