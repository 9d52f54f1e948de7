package com.solvolio.notestool

import com.solvolio.documents.contracts.notes.INotesManager

/**
 * Supplies a shared notes manager to callers that need one.
 */
interface INotesManagerProvider {
    /**
     * Contains a reference to the [INotesManager] managed by the provider.
     */
    val notesManager: INotesManager
}
