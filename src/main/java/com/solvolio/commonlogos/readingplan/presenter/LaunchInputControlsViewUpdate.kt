/*
 * Prepares the new-plan form's inputs and pushes them to the view. The title is computed
 * synchronously in the caller's coroutine context from the resource, the template and the
 * schedule's everyDay flag together. Then a Main-dispatcher coroutine calls
 * pushInputControlsToView, which substitutes defaults for the sharing group and the start date.
 * getDocumentManager() must return a manager whenever both a resource and a template are given,
 * because the !! throws on null.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Builds the title off the main thread, then hands every input to the presenter on Main. The
 * returned Job lets the caller cancel the UI update.
 */
internal fun CoroutineScope.launchInputControlsViewUpdate(
    resourceInfo: IResourceInfo?,
    templatePlan: ReadingPlanTemplate?,
    schedule: ScheduleModel,
    presenter: NewReadingPlanPresenter,
    sharingGroup: SharingGroup?,
    startDate: Date?
): Job {
    // The unique title is generated on the calling dispatcher before switching to Main.
    val title = if (resourceInfo != null && templatePlan != null) {
        // The title is deduplicated against existing reading plan documents with an empty group
        // id. A built-in all-Bible template on an every-day schedule gets the one-year title for
        // the resource, a template with an id keeps its own title, and anything else falls back to
        // the resource title.
        CommonLogosServices.getDocumentManager()!!.generateUniqueDocumentTitle(
            if (
                templatePlan.templateId == null &&
                templatePlan.title == getString(R.string.reading_plan_template_all_bible_title) &&
                schedule.everyDay
            )
                getString(R.string.reading_plan_one_year_title, resourceInfo.title)
            else if (templatePlan.templateId != null)
                templatePlan.title
            else
                resourceInfo.title,
            "",
            ReadingPlanDocument.getDocumentKind()
        )
    } else {
        // Without both a resource and a template, no title is generated and the presenter receives
        // null.
        null
    }
    // launch returns at once; only the view call runs on Main, since the title already exists.
    // Cancelling the returned Job before it is dispatched skips the view update entirely.
    return launch(Dispatchers.Main) {
        // For example, a built-in template with no id titled as the all-Bible template, on an
        // every-day schedule with a resource titled X, passes the deduplicated one-year title
        // built from X. The same template on a weekday schedule passes the deduplicated X itself.
        presenter.pushInputControlsToView(
            resourceInfo = resourceInfo,
            templatePlan = templatePlan,
            title = title,
            schedule = schedule,
            sharingGroup = sharingGroup,
            startDate = startDate
        )
    }
}
