/*
 * Reacts to a new start date by giving the previous model and the new date to the presenter in two
 * coroutines, each launched separately on the caller's scope.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StartDateChanged(private val presenter: NewReadingPlanPresenter,
                                private val prevModel: NewReadingPlanViewModel,
                                private val newStartDate: Date) {
    operator fun invoke(scope: CoroutineScope) {
        val resourceInfo = prevModel.resourceInfo
        val templatePlan = prevModel.planTemplate

        // Copying to locals lets both values smart-cast to non-null. If either value is missing,
        // the date change is ignored without any notice.
        if (resourceInfo != null && templatePlan != null) {
            scope.launch {
                presenter.updateInputControlsForStartDate(resourceInfo, templatePlan, prevModel, newStartDate)
            }
            scope.launch {
                presenter.updateSessionsForStartDate(prevModel, newStartDate)
            }
        }
    }
}
