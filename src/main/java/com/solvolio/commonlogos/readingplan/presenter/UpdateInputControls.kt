/*
 * Holds the inputs for the plan form and, when invoked, passes them unchanged to the presenter's
 * view in a single call.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import java.util.Date
import kotlin.jvm.internal.Ref

internal class UpdateInputControls(private val presenter: NewReadingPlanPresenter,
                                   private val resourceInfo: IResourceInfo,
                                   private val templatePlan: ReadingPlanTemplate,
                                   private val usableReadingPlanTitle: Ref.ObjectRef<String>,
                                   private val schedule: ScheduleModel,
                                   private val sharingGroup: SharingGroup,
                                   private val startDate: Date) {
    operator fun invoke() {
        presenter.view.updateInputControlsView(
                resourceInfo,
                templatePlan,
                usableReadingPlanTitle.element,
                schedule,
                sharingGroup,
                startDate)
    }
}
