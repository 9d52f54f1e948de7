/*
 * Predicate that matches a worksheet section whose id equals the given target id exactly.
 */
package com.solvolio.workspace.model

private class SectionIdPredicate
    (
    private val targetWorksheetSectionId: String
) : Function1<WorksheetSection, Boolean> {
    override fun invoke
        (worksheetSection: WorksheetSection): Boolean {
        return worksheetSection!!.id == targetWorksheetSectionId
    }
}
