/*
 * Builds the two reading plan lists for an IReadingPlansView and runs the actions the user picks
 * from them. loadReadingPlans reads every plan summary from the shared readingPlanManager and
 * fetches catalog info for the plans' resources in one query. It then sorts the summaries by
 * title, splits them into in-progress and completed rows, and posts both lists to the view. Each
 * row carries popup closures that call back into this presenter to complete, restart, share, send
 * to Read Later or delete a plan. Every view call is posted with launch(Dispatchers.Main), and
 * failures in coroutines started with exceptionHandler end in an error message for the user.
 */
package com.solvolio.commonlogos.library.reading.presenter

import android.util.Log
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.group.GroupInfoCache
import com.solvolio.architecture.popup.PopupAction
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.devotions.ReadingPlanGenerationUtility
import com.solvolio.commonlogos.devotions.ReadingPlanSummary
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListDrillDownInfo
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListItemInfo
import com.solvolio.commonlogos.library.reading.viewinterface.IReadingPlansView
import com.solvolio.commonlogos.readingplan.presenter.MessageException
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ReadLaterHelper
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.utility.AlphanumComparator
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The presenter keeps a reference to the view for its whole life. Methods may be called from any
 * thread, because each view update is posted to Dispatchers.Main.
 */
class ReadingPlansPresenter(val view: IReadingPlansView) : CoroutineScopeBase() {

    /**
     * Handles any throwable that escapes a coroutine launched with this handler. It logs the
     * throwable, then shows MessageException.appMessage, or the generic R.string.error text for
     * any other type.
     */
    private val exceptionHandler =
        CoroutineExceptionHandler { _, throwable ->
            Log.e(javaClass.simpleName, "Exception in ReadingPlansPresenter ${throwable.message}", throwable)
            // The handler may run on the worker thread that failed, so the view update is posted
            // to Main instead of being done inline.
            launch(Dispatchers.Main) {
                val errorMessage =
                    when (throwable) {
                        is MessageException -> throwable.appMessage
                        else -> getString(R.string.error)
                    }
                // Hiding the progress bar here keeps a failed load from leaving the spinner on
                // screen.
                view.progressBarVisible(false)
                view.showError(errorMessage)
            }
        }

    /**
     * Passing false gives a quiet refresh. The bar is still hidden at the end, either after
     * showReadingPlans or in exceptionHandler on failure.
     */
    fun loadReadingPlans(showProgressBar: Boolean = true) {
        if (showProgressBar) {
            view.progressBarVisible(true)
        }

        launch(exceptionHandler) {
            // Plans whose summary comes back null are dropped, so they never appear in either
            // list.
            fun getPlanSummaries(): List<ReadingPlanSummary> =
                readingPlanManager.readingPlans.keys.mapNotNull { readingPlanId -> readingPlanManager.getReadingPlanSummary(readingPlanId) }

            // Summaries without a resourceId add nothing here. Their rows later get a null
            // resourceInfo and whatever title getBestTitle returns for null.
            fun List<ReadingPlanSummary>.getResourceIds(): List<String> =
                mapNotNull { readingPlanSummary -> readingPlanSummary.resourceId }

            // associateBy keeps the last entry when the catalog returns the same resourceId twice.
            fun Iterable<IResourceInfo>.getResourceInfoById(): Map<String, IResourceInfo> = associateBy { it.resourceId }

            fun List<ReadingPlanSummary>.sort(): List<ReadingPlanSummary> = sortedWith(SUMMARY_COMPARATOR)

            fun List<ReadingPlanSummary>.createListItemInfoList(resourceInfoById: Map<String, IResourceInfo>): List<ReadingPlansListItemInfo> =
                map { readingPlanSummary -> createListItemInfo(readingPlanSummary, resourceInfoById) }

            fun List<ReadingPlanSummary>.createCompletedListItemInfoList(resourceInfoById: Map<String, IResourceInfo>):
                List<ReadingPlansListItemInfo> =
                map { readingPlanSummary -> createCompletedListItemInfo(readingPlanSummary, resourceInfoById) }

            val readingPlanSummaries = getPlanSummaries()
            // Makes one catalog query for all plans, and it fetches only the fields in
            // RESOURCE_FIELDS.
            val resourceInfos =
                LogosServices.getLibraryCatalog().getResourceInfosForResourceIds(readingPlanSummaries.getResourceIds(), RESOURCE_FIELDS)
            val resourceInfoById = resourceInfos.getResourceInfoById()

            // Sort the list alphabetically using the natural comparator.
            val sortedReadingPlanSummaries = readingPlanSummaries.sort()

            // The UI shows reading lists under two headings: In progress and Completed.
            // partition splits the sorted list into two lists, one containing all completed plans
            // and a second containing the rest. Each list is already sorted alphabetically because sortedReadingPlanSummaries is sorted
            // and partition preserves order.
            val (completedPlans, notCompletedPlans) = sortedReadingPlanSummaries.partition { it.isPlanCompleted }
            // In-progress rows get the full menu. Completed rows below get only the read-again and
            // remove actions.
            val notCompletedReadingPlansListItemInfos = notCompletedPlans.createListItemInfoList(resourceInfoById)
            val completedReadingPlansListItemInfos = completedPlans.createCompletedListItemInfoList(resourceInfoById)

            // Both lists go to the view in a single call, so the two headings update together
            // before the bar is hidden.
            launch(Dispatchers.Main) {
                view.showReadingPlans(notCompletedReadingPlansListItemInfos, completedReadingPlansListItemInfos)
                view.progressBarVisible(false)
            }
        }
    }

    /**
     * Does nothing when there is no document manager or no document exists for this id. The row
     * removal is posted to Main, while deleteDocument runs right away on the calling thread, so
     * either one may finish first.
     */
    fun delete(readingPlanId: String) {
        documentManager?.let { documentManager ->
            val readingPlanDocumentInfo = documentManager.getDocumentInfo(readingPlanId)
            if (readingPlanDocumentInfo != null) {
                launch(Dispatchers.Main) {
                    view.deletedReadingPlan(readingPlanId)
                }
                documentManager.deleteDocument(readingPlanDocumentInfo)
            }
        }
    }

    /**
     * The caller must pass a non-null groupId, which is asserted with !! inside the coroutine.
     * This method uses defaultErrorHandler from the base scope, not exceptionHandler.
     */
    fun sharePlanToGroup(readingPlanId: String, groupId: Int?) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            // The callback's flag picks the view update: on failure the view reports it, on
            // success the row is redrawn with its group. The progress bar is hidden in both cases.
            ReadingPlanGenerationUtility.startCollaboration(readingPlanId, groupId!!, 3) { isInitiateGroupShareSuccessful ->
                launch(Dispatchers.Main) {
                    if (!isInitiateGroupShareSuccessful) {
                        view.sharingWithGroupFailed()
                    } else {
                        view.updateToShowGroup(readingPlanId)
                    }

                    view.progressBarVisible(false)
                }
            }
        }
    }

    /**
     * Only restarts the plan in the manager. The list is not reloaded here.
     */
    private fun restartReadingPlan(readingPlanId: String) {
        launch(exceptionHandler) {
            readingPlanManager.restartReadingPlan(readingPlanId)
        }
    }

    /**
     * Offered only for plans that have no group, as checked in createListItemInfo.
     */
    private fun sharePlan(readingPlanId: String) {
        launch(Dispatchers.Main) {
            view.sharePlan(readingPlanId)
        }
    }

    /**
     * Fixed drill-down entry. Its mainAction only navigates and never touches plan data.
     */
    fun createReadLaterInfo(): ReadingPlansListDrillDownInfo {
        return ReadingPlansListDrillDownInfo(
            title = getString(R.string.read_later),
            resId = R.drawable.ic_read_later,
            mainAction = { showReadLater() }
        )
    }

    fun createGroupReadingsInfo(): ReadingPlansListDrillDownInfo {
        return ReadingPlansListDrillDownInfo(
            title = getString(R.string.group_readings),
            resId = R.drawable.ic_group,
            mainAction = { showGroupReadings() }
        )
    }

    /**
     * Builds the menu in this order: overview, share (ungrouped plans only), mark complete, send
     * to Read Later, stop reading. Percent values are truncated: 0.456 becomes 45 and "45%".
     */
    private fun createListItemInfo(planSummary: ReadingPlanSummary, resourceInfoById: Map<String, IResourceInfo>): ReadingPlansListItemInfo {
        val popupActions: MutableList<PopupAction> = ArrayList()
        popupActions.add(PopupAction(getString(R.string.reading_plan_show_overview)) { showPlanOverview(planSummary.readingPlanId, planSummary.title) })

        // A null groupId means the plan is not shared. The same value is passed to GroupInfoCache
        // for the row's group.
        val groupId = CommonLogosServices.getReadingPlanManager().getGroupId(planSummary.readingPlanId)

        if (groupId == null) {
            popupActions.add(PopupAction(getString(R.string.share)) { sharePlan(planSummary.readingPlanId) })
        }

        popupActions.add(
            PopupAction(getString(R.string.reading_plan_mark_plan_complete)) {
                // The app rating event is recorded only after completeReadingPlan returns. If that
                // call throws, no event is sent.
                launch(exceptionHandler) {
                    readingPlanManager.completeReadingPlan(planSummary.readingPlanId)
                    CommonLogosServices.getAppRatingManager().addSignificantEvent("ReadingMarkRead")
                }
            }
        )

        popupActions.add(
            PopupAction(getString(R.string.reading_plan_send_to_read_later)) {
                launch(exceptionHandler) {
                    TrackerUtility.sendEvent("Reading Now", "Add to Read Later")
                    // Every resource of the plan is added before the plan is deleted. If any add
                    // throws, the loop stops and the plan is kept.
                    for (resourceId in planSummary.resourceIds) {
                        ReadLaterHelper.addToReadLater(resourceId)
                    }
                    delete(planSummary.readingPlanId)
                }
            }
        )
        popupActions.add(PopupAction(getString(R.string.reading_plan_stop_reading)) { delete(planSummary.readingPlanId) })

        // due is true only for a plan that is behind schedule and not completed. A null title
        // falls back to the error string.
        return ReadingPlansListItemInfo(
            planId = planSummary.readingPlanId,
            readingPlanTitle = planSummary.title ?: getString(R.string.error),
            resourceTitle = IResourceInfoUtility.getBestTitle(resourceInfoById[planSummary.resourceId]),
            resourceInfo = resourceInfoById[planSummary.resourceId],
            due = !planSummary.isPlanUpToDate && !planSummary.isPlanCompleted,
            completedDataText = null,
            group = GroupInfoCache.getGroup(groupId),
            mainAction = { showReading(planSummary.readingPlanId, planSummary.title, planSummary.currentSessionIndex) },
            secondaryAction = null,
            popupActions = popupActions,
            percentComplete = (planSummary.percentCompleted * 100).toInt(),
            percentCompleteText = "${(planSummary.percentCompleted * 100).toInt()}%"
        )
    }

    /**
     * Completed rows are never due and show no group. Tapping one opens the plan overview instead
     * of the reading.
     */
    private fun createCompletedListItemInfo(planSummary: ReadingPlanSummary, resourceInfoById: Map<String, IResourceInfo>): ReadingPlansListItemInfo {
        val popupActions: MutableList<PopupAction> = ArrayList()
        // Read again only restarts the plan. The row moves to in-progress after the next
        // loadReadingPlans.
        popupActions.add(PopupAction(getString(R.string.reading_plan_read_again)) { restartReadingPlan(planSummary.readingPlanId) })
        popupActions.add(PopupAction(getString(R.string.reading_plan_remove_from_list)) { delete(planSummary.readingPlanId) })

        return ReadingPlansListItemInfo(
            planId = planSummary.readingPlanId,
            readingPlanTitle = planSummary.title,
            resourceTitle = IResourceInfoUtility.getBestTitle(resourceInfoById[planSummary.resourceId]),
            resourceInfo = resourceInfoById[planSummary.resourceId],
            due = false,
            completedDataText = null,
            group = null,
            mainAction = { showPlanOverview(planSummary.readingPlanId, planSummary.title) },
            secondaryAction = null,
            popupActions = popupActions,
            percentComplete = 0,
            percentCompleteText = "100%"
        )
    }

    private fun showGroupReadings() {
        launch(Dispatchers.Main) {
            view.navigateToGroupReadings()
        }
    }

    private fun showPlanOverview(readingPlanId: String, readingPlanTitle: String) {
        launch(Dispatchers.Main) {
            view.navigatePlanOverview(readingPlanId, readingPlanTitle)
        }
    }

    /**
     * The ownership check runs inside the Main coroutine. An owner goes straight to the current
     * session, and anyone else goes to the plan overview.
     */
    private fun showReading(readingPlanId: String, readingPlanTitle: String, sessionIndex: Int) {
        launch(Dispatchers.Main) {
            if (readingPlanManager.ownsAReadingPlanResource(readingPlanId)) {
                view.navigateToReading(readingPlanId, readingPlanTitle, sessionIndex)
            } else {
                view.navigateToReadingPlanOverview(readingPlanId, readingPlanTitle)
            }
        }
    }

    private fun showReadLater() {
        launch(Dispatchers.Main) {
            view.navigateToReadLater()
        }
    }

    companion object {
        /**
         * Fetched once when the class loads and shared by every presenter instance.
         */
        internal val readingPlanManager: ReadingPlanManager = CommonLogosServices.getReadingPlanManager()

        private val documentManager = CommonLogosServices.getDocumentManager()

        /**
         * These fields are all the rows need: the id for lookup, plus the titles for getBestTitle.
         */
        private val RESOURCE_FIELDS = ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.VERSION,
            ResourceField.TITLE,
            ResourceField.CUSTOM_TITLE
        )

        /**
         * Titles are lowercased with Locale.ROOT, so the order ignores case and does not change
         * with the device locale. A null title is passed on to the comparator as null.
         */
        private val SUMMARY_COMPARATOR: Comparator<ReadingPlanSummary> = Comparator { lhs: ReadingPlanSummary, rhs: ReadingPlanSummary ->
            val nc = AlphanumComparator()
            nc.compare(lhs.title?.lowercase(Locale.ROOT), rhs.title?.lowercase(Locale.ROOT))
        }
    }
}
