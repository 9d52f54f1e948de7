/*
 * Drives the screen for creating a new reading plan. Each select call only asks the view to open a
 * picker, and each matching Selected or Changed call shows a busy indicator where needed and
 * starts a coroutine with the default error handler. Template, schedule, start-date and start
 * events go to the previous view model's own handler, which gets this presenter so it can call
 * back into the internal helpers below. Loading a resource picks a template, then refreshes the
 * input controls and the session list at the same time. Every call to the reading-plan manager
 * first turns the schedule into a frequency mode and a day set.
 */
package com.solvolio.commonlogos.readingplan.presenter

import android.content.Context

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.homepage.domain.factory.client.ReadingPlanClient
import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.commonlogos.readingplan.viewinterface.INewReadingPlanView
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.documents.contracts.readingplan.IReadingPlanDocument
import com.solvolio.documents.contracts.readingplan.ReadingPlanFrequencyDays
import com.solvolio.documents.contracts.readingplan.ReadingPlanFrequencyMode
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.documents.contracts.readingplan.SessionInfo
import com.solvolio.utility.DateUtility

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class NewReadingPlanPresenter(val context: Context, val view : INewReadingPlanView) : PresenterBase(view) {
    /**
     * Every presenter instance shares these objects, so the reading-plan manager and the template
     * helper are fetched once, not once per screen.
     */
    companion object {
        private val readingPlanManager = CommonLogosServices.getReadingPlanManager()
        internal val readingPlanClient = ReadingPlanClient()
        private val templatesUtil = TemplatesUtil()

        /**
         * Catalog lookups in getResourceInfo ask only for the ID, version, title and type of a
         * resource.
         */
        private var RESOURCE_FIELDS = ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.VERSION, ResourceField.TITLE, ResourceField.TYPE)
    }

    /**
     * The busy indicator is shown before the coroutine starts. A null resourceId launches a
     * coroutine that does no work. A first load starts unscheduled, with an empty sharing group
     * and today as the start date.
     */
    fun preload(resourceId: String?, templatePlanId : String?) {
        view.sessionsProgressBarVisible(true)

        launch(getDefaultErrorHandler()) {
            if (resourceId != null) {
                showResourceAndCheckForTemplatePlan(
                    resourceId,
                    templatePlanId,
                    ScheduleModel.UNSCHEDULED,
                    SharingGroup(),
                    DateUtility.getToday()
                )
            }
        }
    }

    fun selectResource() {
        view.selectResource()
    }

    /**
     * A new resource keeps the previous template ID, schedule, sharing group and start date. The
     * template ID is only used if the new resource is Bible-like.
     */
    fun resourceSelected(resourceId: String, previousModel: NewReadingPlanViewModel) {
        view.sessionsProgressBarVisible(true)
        launch(getDefaultErrorHandler()) {
            showResourceAndCheckForTemplatePlan(resourceId, previousModel.planTemplate?.templateId, previousModel.schedule, previousModel.sharing, previousModel.startDate)
        }
    }

    fun selectTemplatePlan(resourceId : String) {
        view.selectTemplatePlan(resourceId)
    }

    fun templatePlanSelected(newTemplatePlan : ReadingPlanTemplate, prevModel : NewReadingPlanViewModel) {
        view.sessionsProgressBarVisible(true)
        launch(getDefaultErrorHandler())
        {
            prevModel.onTemplatePlanSelected(this@NewReadingPlanPresenter, newTemplatePlan);
        }
    }

    fun changeSchedule() {
        view.selectSchedule()
    }

    fun changeSharing() {
        view.selectSharing()
    }

    fun scheduleChanged(newSchedule : ScheduleModel, prevModel : NewReadingPlanViewModel) {
        view.sessionsProgressBarVisible(true)
        launch(getDefaultErrorHandler())
        {
            prevModel.onScheduleChanged(this@NewReadingPlanPresenter, newSchedule);
        }
    }

    /**
     * Only the input controls are redrawn here. The sessions are not regenerated, and no busy
     * indicator is shown.
     */
    fun sharingChanged(sharingGroup : SharingGroup, prevModel : NewReadingPlanViewModel) {
        launch(getDefaultErrorHandler())
        {
            updateInputControlsView(
                prevModel.resourceInfo,
                prevModel.planTemplate,
                prevModel.schedule,
                sharingGroup,
                prevModel.startDate
            )
        }
    }

    fun selectStartDate() {
        view.selectStartDate()
    }

    fun startDateChanged(newStartDate: Date, prevModel: NewReadingPlanViewModel) {
        view.sessionsProgressBarVisible(true)
        launch(getDefaultErrorHandler())
        {
            prevModel.onStartDateChanged(this@NewReadingPlanPresenter, newStartDate)
        }
    }

    fun startReadingPlan(model: NewReadingPlanViewModel) {
        view.progressBarVisible(true)
        launch(getDefaultErrorHandler()) {
            model.onStartReadingPlan(this@NewReadingPlanPresenter)
        }
    }

    /**
     * This is switched to the main dispatcher because the view must be touched on the UI thread.
     * The busy indicator is hidden only after navigation has been requested.
     */
    internal fun navigateToPlan(readingPlan : IReadingPlanDocument) {

        launch(Dispatchers.Main) {
            view.navigateToNewReadingPlan(readingPlan)
            view.progressBarVisible(false)
        }
    }

    /**
     * coroutineScope waits for both child launches. If either fails, the other is cancelled and
     * the error passes to the caller's handler. The plan's own template is used only when an ID is
     * given and the resource is Bible-like. For example, a non-blank ID with a non-Bible resource
     * still gets the resource's default template. If a template is found but the catalog returns
     * no resource info, nothing is updated.
     */
    internal suspend fun showResourceAndCheckForTemplatePlan(resourceId: String, templatePlanId : String?, schedule: ScheduleModel, sharingGroup : SharingGroup, startDate: Date) {
        // Look for a template plan. When we initially enter the new plan view, we enter with a resource
        // that might have a specific Plan to use.
        coroutineScope {
            val resourceInfo = getResourceInfo(resourceId)
            val templatePlan : ReadingPlanTemplate?
            if(templatePlanId.isNullOrBlank() || !IResourceInfoUtility.isBibleLike(resourceInfo)) {
                templatePlan = templatesUtil.getDefaultTemplate(resourceId)
            } else {
                templatePlan = templatesUtil.getTemplate(templatePlanId)
            }
            if (templatePlan != null) {
                if (resourceInfo != null) {
                    launch {
                        updateInputControlsForResource(
                            resourceInfo,
                            templatePlan,
                            schedule,
                            sharingGroup,
                            startDate
                        )
                    }
                    launch {
                        updateSessionsForResource(
                            resourceInfo,
                            templatePlan,
                            schedule,
                            startDate
                        )
                    }
                }
            } else {
                // This error is raised inside the launched coroutine, so it reaches the default
                // error handler.
                throw RuntimeException("Template could not be found")
            }
        }
    }

    /**
     * Both helpers are wrapped in coroutineScope so that any work launched by the view-update code
     * finishes before the call returns.
     */
    internal suspend fun updateInputControlsView(resourceInfo : IResourceInfo?, templatePlan : ReadingPlanTemplate?, schedule: ScheduleModel, sharingGroup : SharingGroup, startDate: Date) = coroutineScope {
        launchInputControlsViewUpdate(resourceInfo, templatePlan, schedule, this@NewReadingPlanPresenter, sharingGroup, startDate)
    }

    internal suspend fun updateSessionsView(sessions : List<SessionInfo>) {
        coroutineScope {
            launchSessionsViewUpdate(sessions, this@NewReadingPlanPresenter)
        }
    }

    internal fun generateReadingSessions(resourceInfo: IResourceInfo, templatePlan : ReadingPlanTemplate, schedule: ScheduleModel, startDate: Date) : List<SessionInfo> {
        val (frequencyMode : ReadingPlanFrequencyMode, frequencyDays : ReadingPlanFrequencyDays) =
            scheduleToFrequency(schedule)

        // A null result or a null session list becomes a MessageException with a localised message
        // the user can see.
        val sessions = readingPlanManager.generateSessionsForTemplate(resourceInfo.resourceId, templatePlan.templateId, startDate, frequencyMode, frequencyDays)?.sessions
            ?: throw MessageException(getString(R.string.reading_plan_generation_error))

        return sessions
    }

    /**
     * The same list that came in is returned. The return value of scheduleReadings is not used.
     * The first argument is passed as null.
     */
    internal fun adjustSessionDates(sessions : List<SessionInfo>, schedule: ScheduleModel, startDate: Date) : List<SessionInfo> {
        val (frequencyMode : ReadingPlanFrequencyMode, frequencyDays : ReadingPlanFrequencyDays) =
            scheduleToFrequency(schedule)

        readingPlanManager.scheduleReadings(null, sessions, startDate, frequencyMode, frequencyDays)

        return sessions
    }

     /**
      * Mode is chosen in this order: unscheduled or every day gives EveryDay, then every weekday
      * gives EveryWeekday, and anything else gives SpecificDay. For example, unscheduled=true with
      * everyWeekday=true still gives EveryDay.
      */
     internal fun scheduleToFrequency(schedule: ScheduleModel) : Pair<ReadingPlanFrequencyMode, ReadingPlanFrequencyDays> {
         val frequencyMode = when {
             schedule.unscheduled || schedule.everyDay -> ReadingPlanFrequencyMode.EveryDay
             schedule.everyWeekday -> ReadingPlanFrequencyMode.EveryWeekday
             else -> ReadingPlanFrequencyMode.SpecificDay
         }
         // The seven day flags are always packed, whatever the mode. They run from Sunday to
         // Saturday, and only SpecificDay depends on them.
         val frequencyDays =
             ReadingPlanFrequencyDays.from(
                 schedule.sunday,
                 schedule.monday,
                 schedule.tuesday,
                 schedule.wednesday,
                 schedule.thursday,
                 schedule.friday,
                 schedule.saturday
             )

         return Pair(frequencyMode, frequencyDays)
    }

    /**
     * This can return null, which showResourceAndCheckForTemplatePlan handles by skipping the view
     * updates.
     */
    private fun getResourceInfo(resourceId: String) = CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)
}
