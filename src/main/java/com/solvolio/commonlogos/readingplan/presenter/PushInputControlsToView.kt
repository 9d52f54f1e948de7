/*
 * Final step of the input update. It forwards the form's values to the view and replaces the two
 * optional inputs with defaults, so the view never receives null for the sharing group or the
 * start date.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.utility.DateUtility
import java.util.Date

/**
 * Pushes the inputs to the view; a missing sharing group means reading alone and a missing start
 * date means today.
 */
internal fun NewReadingPlanPresenter.pushInputControlsToView(
    resourceInfo: IResourceInfo?,
    templatePlan: ReadingPlanTemplate?,
    title: String?,
    schedule: ScheduleModel,
    sharingGroup: SharingGroup?,
    startDate: Date?
) {
    // SharingGroup() has a null groupId, which is the reading-alone value. DateUtility.getToday()
    // is evaluated at each call that lacks a date, so the default follows the current day.
    view.updateInputControlsView(
        resourceInfo,
        templatePlan,
        title,
        schedule,
        sharingGroup ?: SharingGroup(),
        startDate ?: DateUtility.getToday()
    )
}
