/*
 * Keeps the existing session items but recomputes their dates for the new schedule, holding the
 * previous start date fixed, then shows the adjusted list.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.commonlogos.readingplan.model.ScheduleModel

internal suspend fun NewReadingPlanPresenter.updateSessionsForSchedule(
    prevModel: NewReadingPlanViewModel,
    newSchedule: ScheduleModel
) {
    val adjusted = adjustSessionDates(prevModel.sessionItems, newSchedule, prevModel.startDate)
    updateSessionsView(adjusted)
}
