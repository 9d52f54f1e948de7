/*
 * Holds one batch of notebooks together with an optional key, nextNotebookKey.
 */
package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NotebookDto

data class NotebooksResponse(
    val notebookList: List<NotebookDto>,
    val nextNotebookKey: String?
) {
    /**
     * Prints both fields in the data-class style.
     */
    override fun toString(): String {
        return "NotebooksResponse(" +
            "notebookList=$notebookList, " +
            "nextNotebookKey=$nextNotebookKey" +
            ")"
    }
}
