/*
 * Reacts to a new schedule by launching two coroutines in the given scope: one rebuilds the input
 * controls and the other re-dates the existing sessions.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun NewReadingPlanPresenter.scheduleChanged(
    scope: CoroutineScope,
    prevModel: NewReadingPlanViewModel,
    newSchedule: ScheduleModel
) {
    // Nothing is refreshed until both the resource and the plan template are known
    prevModel.resourceInfo?.let { info ->
        prevModel.planTemplate?.let { template ->
            scope.launch { updateInputControlsForSchedule(info, template, newSchedule, prevModel) }
            // The two launches run with no ordering between them, and both work from the same
            // prevModel passed in here.
            scope.launch { updateSessionsForSchedule(prevModel, newSchedule) }
        }
    }
}
