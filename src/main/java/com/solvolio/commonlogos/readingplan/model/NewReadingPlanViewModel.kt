/*
 * Holds the editable state of a reading plan being created: its title, resource, template,
 * schedule, start date, sharing group and session list.
 */
package com.solvolio.commonlogos.readingplan.model

import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.documents.contracts.readingplan.SessionInfo
import com.solvolio.utility.DateUtility

import java.util.Date

/**
 * By default the plan is unscheduled, starts today, has an empty title, no resource or template
 * and no sessions, and titleEditedByUser is false.
 */
data class NewReadingPlanViewModel(
    var title: String = "",
    var resourceInfo: IResourceInfo? = null,
    var planTemplate: ReadingPlanTemplate? = null,
    var schedule: ScheduleModel = ScheduleModel.UNSCHEDULED,
    var startDate: Date = DateUtility.getToday(),
    var sharing: SharingGroup = SharingGroup(),
    var sessionItems: List<SessionInfo> = emptyList(),
    var titleEditedByUser: Boolean = false
)
