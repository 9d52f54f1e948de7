/*
 * Writes new settings into a linked worksheet section, saves the current workspace, then notifies
 * that section's worksheet unless the section started the update.
 */
package com.solvolio.workspace.model

import android.util.Log

import com.solvolio.utility.ParametersDictionary

import kotlin.jvm.internal.Ref

internal fun updateLinkedSectionSettings
    (
    linkedSection: WorksheetSection,
    updatedSettings: Ref.ObjectRef<ParametersDictionary>,
    sourceWorksheetSectionId: String
) {
    Log.d("WorkspaceManager", "updating settings for section " + linkedSection.id + " with current settings " + linkedSection.settings + " with new settings " + updatedSettings.element)
    // Settings are kept as the dictionary's string form; saving right after means the stored
    // workspace already has them when listeners are notified.
    linkedSection.settings = updatedSettings.element.toString()
    WorkspaceManager.saveCurrentWorkspace()
    // Only notify sections other than the one that triggered the update
    if (linkedSection.id != sourceWorksheetSectionId) {
        val linkedWorksheet = WorkspaceManager.getWorksheetForSectionId(linkedSection.id)
        if (linkedWorksheet != null) {
            WorkspaceManager.dispatchWorksheetSectionOnChanged(linkedWorksheet.id, linkedSection, false)
        }
    }
}
