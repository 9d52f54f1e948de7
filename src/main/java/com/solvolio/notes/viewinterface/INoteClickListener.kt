/*
 * Callbacks from note rows: a tap, a long press, selection count changes, and a tap on one of the
 * note's anchors.
 */
package com.solvolio.notes.viewinterface

import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.solvolio.notes.model.Note

interface INoteClickListener {
    fun onNoteClick(note: Note)
    fun onNoteLongClick(note: Note)
    fun updateSelectionCount(count: Int)
    fun onNoteAnchorClicked(noteAnchor: NoteAnchorDto)
}
