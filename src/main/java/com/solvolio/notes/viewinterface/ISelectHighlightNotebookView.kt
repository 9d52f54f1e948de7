/*
 * Receives a page of notebooks and the key for the next page, or null.
 */
package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.NoteCategory

interface ISelectHighlightNotebookView {
    fun loadNotebooks(notebooks: List<NoteCategory>, nextNotebookKey: String?)
}
