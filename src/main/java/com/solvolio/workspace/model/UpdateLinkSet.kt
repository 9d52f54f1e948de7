/*
 * Runs as an extension on a coroutine scope. On the caller's dispatcher it gathers new settings
 * for each resource section in the source section's link set. It then launches one main-thread
 * coroutine that applies them all through updateLinkedSectionSettings.
 */
package com.solvolio.workspace.model

import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.utility.ParametersDictionary

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Moves the resource sections linked to the source section to the reference it went to. A section
 * whose resource (and series) does not cover the reference keeps its place.
 */
internal fun CoroutineScope.updateLinkSetTask(sourceWorksheetSectionId: String?, reference: IDataTypeReference) {
    // Returns with no work when the id is null or names no section, or when that section has no
    // link set.
    val sourceSection = sourceWorksheetSectionId?.let { WorkspaceManager.getWorksheetSectionForId(it) } ?: return
    val linkSet = sourceSection.linkSet ?: return

    // The catalog lookups run here, off the main thread; the sections change on the main thread.
    val updates = WorkspaceManager.getWorksheetSectionsForLinkSet(linkSet)
        .filter { it.id != sourceWorksheetSectionId }
        .mapNotNull { linkedSection ->
            val settings = ParametersDictionary(linkedSection.settings)
            if (settings[""] != "Resource") return@mapNotNull null
            // A null position drops the section from the updates.
            WorkspaceManager.tryGetSeriesPosition(settings["Id"], reference)?.let { Pair(linkedSection, it) }
        }

    // No coroutine is launched when nothing is to move.
    if (updates.isNotEmpty()) {
        launch(Dispatchers.Main) {
            updates.forEach { (linkedSection, updatedSettings) ->
                val settingsRef = Ref.ObjectRef<ParametersDictionary>()
                settingsRef.element = updatedSettings
                updateLinkedSectionSettings(linkedSection, settingsRef, sourceWorksheetSectionId)
            }
        }
    }
}
