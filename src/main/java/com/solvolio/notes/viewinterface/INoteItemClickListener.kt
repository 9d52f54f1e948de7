/*
 * A single callback that opens a note by its id.
 */
package com.solvolio.notes.viewinterface

interface INoteItemClickListener {
    fun onNoteClick(noteId: String)
}
