/*
 * Builds a new list of reading sessions from the resource, template, schedule and start date, then
 * shows it.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import java.util.Date

internal suspend fun NewReadingPlanPresenter.updateSessionsForResource(
    info: IResourceInfo,
    template: ReadingPlanTemplate,
    schedule: ScheduleModel,
    startDate: Date
) {
    // Sessions are generated from scratch here, whereas the schedule and start-date variants only
    // re-date prevModel.sessionItems.
    val sessions = generateReadingSessions(
        resourceInfo = info,
        templatePlan = template,
        schedule = schedule,
        startDate = startDate
    )
    updateSessionsView(sessions)
}
