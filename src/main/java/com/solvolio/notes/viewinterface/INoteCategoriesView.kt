/*
 * View contract for the notebook list. It covers paged loading with a next key that may be null,
 * progress, selection, inserting or updating single notebooks, trash counts, and opening a new
 * note by id.
 */
package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.NoteCategory

interface INoteCategoriesView {
    fun load(notebooks: List<NoteCategory>, nextNotebookKey: String?)
    fun progressBarVisible(visible: Boolean)
    fun selectItems(notebookId: String)
    fun reloadItems()
    fun loadNewNotebook(notebook: NoteCategory)
    fun updateNotebookItem(noteCategory: NoteCategory)
    fun setNoteNotebook(notebook: NoteCategory?)
    fun loadTrashCount(numberOfNotebooks: Int, numberOfNotes: Int)
    fun createNewNote(noteId: String)
}
