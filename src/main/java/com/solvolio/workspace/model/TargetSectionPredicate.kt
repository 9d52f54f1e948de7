/*
 * Internal predicate selecting the worksheet section whose id is equal to the target section id.
 */
package com.solvolio.workspace.model

internal class TargetSectionPredicate
    (
    private val targetWorksheetSectionId: String
) : Function1<WorksheetSection, Boolean> {
    override fun invoke
        (worksheetSection: WorksheetSection): Boolean {
        return worksheetSection!!.id == targetWorksheetSectionId
    }
}
