/*
 * Entry points for the new-plan form's events; each passes the current view model and the
 * presenter on to a handler object or a presenter method. The suspend ones wrap the work in
 * coroutineScope. Coroutines launched on that scope, such as the view updates from the launch
 * helpers, are therefore its children, and the function returns only after they complete.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import java.util.Date
import kotlinx.coroutines.coroutineScope

/*
 * The form's changes, each applied to the model as it was before the change. They return once the
 * updates they start have finished, so a failure reaches the caller's error handler.
 */

internal suspend fun NewReadingPlanViewModel.onTemplatePlanSelected(
    presenter: NewReadingPlanPresenter,
    newTemplatePlan: ReadingPlanTemplate
) = coroutineScope {
    // The handler is built from the model, the presenter and the new template, then invoked with
    // the scope, so whatever it launches is a child of this coroutineScope.
    TemplatePlanSelected(this@onTemplatePlanSelected, presenter, newTemplatePlan)(this)
}

internal suspend fun NewReadingPlanViewModel.onScheduleChanged(
    presenter: NewReadingPlanPresenter,
    newSchedule: ScheduleModel
) = coroutineScope {
    presenter.scheduleChanged(this, this@onScheduleChanged, newSchedule)
}

internal suspend fun NewReadingPlanViewModel.onStartDateChanged(
    presenter: NewReadingPlanPresenter,
    newStartDate: Date
) = coroutineScope {
    // StartDateChanged takes the presenter before the model, the reverse of TemplatePlanSelected's
    // argument order.
    StartDateChanged(presenter, this@onStartDateChanged, newStartDate)(this)
}

/**
 * Not suspending and not wrapped in coroutineScope, so the caller does not wait on any coroutine
 * that StartReadingPlan may start.
 */
internal fun NewReadingPlanViewModel.onStartReadingPlan(presenter: NewReadingPlanPresenter) {
    StartReadingPlan(this, presenter)()
}
