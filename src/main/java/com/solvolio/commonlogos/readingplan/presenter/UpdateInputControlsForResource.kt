/*
 * Rebuilds the input controls from a resource, template, schedule, sharing group and start date
 * given outright, passing each one straight to updateInputControlsView without reading any
 * previous view model.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import java.util.Date

internal suspend fun NewReadingPlanPresenter.updateInputControlsForResource(
    info: IResourceInfo,
    template: ReadingPlanTemplate,
    schedule: ScheduleModel,
    sharingGroup: SharingGroup,
    startDate: Date
) {
    updateInputControlsView(info, template, schedule, sharingGroup, startDate)
}
