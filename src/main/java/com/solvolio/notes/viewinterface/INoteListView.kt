/*
 * View contract for a notebook's note list. It covers paged loads with a next key, updating and
 * removing single notes, selection, and screen navigation. It also handles notebook title changes
 * and errors, and exposes an isActive flag.
 */
package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.Note

interface INoteListView {
    fun progressBarVisible(visible: Boolean)
    fun createNewNote(noteId: String)
    val isActive: Boolean
    fun load(notes: List<Note>, nextNoteKey: String?)
    fun reloadItems()
    fun selectItems(noteId: String)
    fun updateNote(note: Note)
    fun goToScreen(worksheetIndex: Int, settings: String)
    fun previousScreen()
    fun updateNotebookTitle(newNotebookTitle: String)
    fun removeNote(noteId: String)
    fun notebookTitle(title: String)
    fun notebookError()
}
