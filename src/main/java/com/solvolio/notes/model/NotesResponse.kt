/*
 * Pairs a list of notes with an optional key for the next notes.
 */
package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NoteDto

data class NotesResponse(
    val notesList: List<NoteDto>,
    val nextNoteKey: String?
)
