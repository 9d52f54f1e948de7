/*
 * Refreshes the input controls after a start date change, in the same way the schedule variant
 * does.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import java.util.Date

internal suspend fun NewReadingPlanPresenter.updateInputControlsForStartDate(
    info: IResourceInfo,
    template: ReadingPlanTemplate,
    prevModel: NewReadingPlanViewModel,
    newStartDate: Date
) {
    // Only the start date is new; the schedule and sharing group come unchanged from prevModel.
    updateInputControlsView(
        resourceInfo = info,
        templatePlan = template,
        schedule = prevModel.schedule,
        sharingGroup = prevModel.sharing,
        startDate = newStartDate
    )
}
