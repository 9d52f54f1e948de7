/*
 * Re-dates the existing session items from a new start date while keeping the previous schedule,
 * then shows the result.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import java.util.Date

internal suspend fun NewReadingPlanPresenter.updateSessionsForStartDate(
    prevModel: NewReadingPlanViewModel,
    newStartDate: Date
) {
    val adjusted = adjustSessionDates(prevModel.sessionItems, prevModel.schedule, newStartDate)
    updateSessionsView(adjusted)
}
