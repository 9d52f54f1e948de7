/*
 * Contract exposing sync state and a request to update anchors.
 */
package com.solvolio.notestool

interface INotesToolSyncService {
    val isSyncing: Boolean

    fun updateAnchors()
}
