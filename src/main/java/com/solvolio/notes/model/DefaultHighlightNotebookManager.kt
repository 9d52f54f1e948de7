package com.solvolio.notes.model

import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.SettingsModel
import com.solvolio.utility.android.ApplicationUtility

/**
* Handles the personal setting of the default destination notebook. Encapsulates the logic to compute
* the actual notebook ID, either by looking at the most recent highlight or by looking at the selected notebook.
**/
object DefaultHighlightNotebookManager {
    /**
     * These sentinels share the same setting as real notebook IDs, so they must never collide with
     * one.
     */
    val LAST_CREATED_HIGHLIGHT_NOTEBOOK_ID = "LAST_CREATED_HIGHLIGHT_NOTEBOOK_ID"
    val NO_NOTEBOOK_ID = "NO_NOTEBOOK_ID"

    /**
     * Read on first use of this object, which needs the application context to already exist.
     */
    private val settingsModel: SettingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())
    private val noteDao: NoteDao = NoteDao()

    fun setDefaultNotebookId(id: String) {
        settingsModel.defaultHighlightNotebookId = id
    }

    // You likely want to call getActualNotebookId() instead of this. This method will just return whatever preference is set.
    fun getDefaultNotebookId(): String {
        return settingsModel.defaultHighlightNotebookId ?: NO_NOTEBOOK_ID
    }

    /**
     * Convenience method that encapsulates the logic to compute the actual ID of the destination notebook.
     * Consumers should call this method instead of [getDefaultNotebookId].
     **/
    @Suppress("RedundantNullableReturnType")
    fun getActualNotebookId(): String? {
        val defaultId = getDefaultNotebookId()
        val resultId: String? = when(defaultId) {
            // The NO_NOTEBOOK_ID setting means no destination at all.
            NO_NOTEBOOK_ID -> { return null }
            LAST_CREATED_HIGHLIGHT_NOTEBOOK_ID -> {
                // Null when there is no last created highlight or it has no placement.
                noteDao.getLastCreatedHighlight()?.placement?.notebookId
            }
            else -> {
               // A stored ID whose notebook no longer exists yields null, not the stale ID.
               noteDao.getNotebookIfExists(defaultId)?.id
            }
        }

        return resultId
    }
}
