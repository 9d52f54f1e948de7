/*
 * Refreshes the input controls after a schedule change, as launched from scheduleChanged.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate

internal suspend fun NewReadingPlanPresenter.updateInputControlsForSchedule(
    info: IResourceInfo,
    template: ReadingPlanTemplate,
    model: ScheduleModel,
    prevModel: NewReadingPlanViewModel
) {
    // Only the schedule is new here; the sharing group and start date are carried over unchanged
    // from the previous view model, so the controls reflect the new schedule alone.
    updateInputControlsView(
        resourceInfo = info,
        templatePlan = template,
        schedule = model,
        sharingGroup = prevModel.sharing,
        startDate = prevModel.startDate
    )
}
