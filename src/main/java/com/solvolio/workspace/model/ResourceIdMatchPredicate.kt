/*
 * Predicate matching worksheet sections whose settings, parsed as a parameters dictionary, hold an
 * Id the workspace manager considers equal to the given resource id.
 */
package com.solvolio.workspace.model

import com.solvolio.utility.ParametersDictionary

private class ResourceIdMatchPredicate
    (
    private val resourceId: String
) : Function1<WorksheetSection, Boolean> {
    override fun invoke
        (section: WorksheetSection): Boolean {
        val settings = section!!.settings

        val parameters = ParametersDictionary(settings)
        val sectionResourceId = parameters["Id"]
        val resourceIdsMatch = WorkspaceManager.resourceIdsAreEqual(resourceId, sectionResourceId)
        return resourceIdsMatch
    }
}
