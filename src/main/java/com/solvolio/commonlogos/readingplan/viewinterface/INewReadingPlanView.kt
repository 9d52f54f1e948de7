/*
 * View contract for creating a reading plan. The view offers pickers for template, resource, start
 * date, schedule and sharing, and redraws the inputs and the session list. It then navigates to
 * the created plan document.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.IReadingPlanDocument
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.documents.contracts.readingplan.SessionInfo
import java.util.Date

interface INewReadingPlanView: ICommonView {
    fun selectTemplatePlan(resourceId: String)

    fun selectResource()
    fun selectStartDate()
    fun selectSchedule()
    fun selectSharing()
    /**
     * Toggles loading for the session list only, apart from the inherited progressBarVisible.
     */
    fun sessionsProgressBarVisible(visible:Boolean)
    fun navigateToNewReadingPlan(readingPlan: IReadingPlanDocument)
    fun updateSessionsView(sessions: List<SessionInfo>)
    /**
     * Redraws all inputs in one call; resource, template plan and name may be null, while
     * schedule, sharing and start date are non-null.
     */
    fun updateInputControlsView(resource: IResourceInfo?, templatePlan: ReadingPlanTemplate?, name: String?, schedule: ScheduleModel, sharing: SharingGroup, startDate: Date)

    fun sharingWithGroupFailed()
}
