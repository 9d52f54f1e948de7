/*
 * Turns the form model into a new reading plan and opens it, but does nothing unless resource info
 * and a template are both present. The presenter first converts the schedule into a frequency and
 * reading days, and then the plan client creates the plan. When a group is chosen, opening the
 * plan waits for the collaboration callback.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.devotions.ReadingPlanGenerationUtility
import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument

internal class StartReadingPlan(private val model: NewReadingPlanViewModel,
                                private val presenter: NewReadingPlanPresenter) {
    operator fun invoke() {
        val info = model.resourceInfo
        val template = model.planTemplate

        if (info != null && template != null) {
            val (readingFrequency, readingDays) = presenter.scheduleToFrequency(model.schedule)
            // An unscheduled plan uses the document's fixed unscheduled start date, so any date
            // picked in the model is dropped.
            val startDate = if (model.schedule.unscheduled)
                ReadingPlanDocument.UNSCHEDULED_START_DATE
            else
                model.startDate

            val readingPlan = NewReadingPlanPresenter.readingPlanClient.createReadingPlan(
                    info,
                    template,
                    model.title,
                    readingFrequency,
                    readingDays,
                    startDate)

            // Share the new plan with the chosen group before navigating to it
            val groupId = model.sharing.groupId
            if (groupId != null) {
                ReadingPlanGenerationUtility.startCollaboration(
                        readingPlan.readingPlanId,
                        groupId,
                        3) { success: Boolean ->
                    if (!success) {
                        presenter.view.sharingWithGroupFailed()
                    }
                    // Runs after both success and failure, and after any failure notice, so a
                    // sharing problem does not stop the plan from opening.
                    presenter.navigateToPlan(readingPlan)
                }
            } else {
                presenter.navigateToPlan(readingPlan)
            }
        }
    }
}
