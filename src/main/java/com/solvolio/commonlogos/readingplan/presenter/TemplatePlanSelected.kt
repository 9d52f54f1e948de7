/*
 * Reacts to a newly chosen template by launching two coroutines on the caller's scope. One
 * refreshes the input controls with the new template and the earlier schedule, sharing and date.
 * The other generates sessions for the new template and pushes them to the view.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TemplatePlanSelected(private val prevModel: NewReadingPlanViewModel,
                                    private val presenter: NewReadingPlanPresenter,
                                    private val newTemplatePlan: ReadingPlanTemplate) {
    operator fun invoke(scope: CoroutineScope) {
        val resourceInfo = prevModel.resourceInfo
        // With no resource info, the newly chosen template is not applied at all.
        if (resourceInfo == null) {
            return
        }
        scope.launch {
            presenter.updateInputControlsView(resourceInfo, newTemplatePlan, prevModel.schedule, prevModel.sharing, prevModel.startDate)
        }
        scope.launch {
            val sessions = presenter.generateReadingSessions(resourceInfo, newTemplatePlan, prevModel.schedule, prevModel.startDate)
            presenter.updateSessionsView(sessions)
        }
    }
}
