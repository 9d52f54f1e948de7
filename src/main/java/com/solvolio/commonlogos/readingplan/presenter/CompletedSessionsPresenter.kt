/*
 * Loads a reading plan's finished sessions and responds to taps and read toggles on them.
 * showReadingPlan fetches the plan summary and session list inside a coroutine, turns every
 * session before the current one into a ReadingSessionItem, orders them newest first and passes
 * them to the view on the main thread. showSession checks that the session's resource is in the
 * library catalog before forwarding its readings to the view through showReadings. markAsRead
 * stores the read flag through the reading plan manager and records an app rating event.
 */
package com.solvolio.commonlogos.readingplan.presenter

import android.content.Context
import android.util.Log
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.readingplan.model.ReadingSessionItem
import com.solvolio.commonlogos.readingplan.viewinterface.ICompletedSessionsView
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.documents.contracts.readingplan.ReadingInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CompletedSessionsPresenter(
    val context: Context,
    val view: ICompletedSessionsView
) : PresenterBase(view) {

    fun showReadingPlan(documentInfo: IDocumentInfo) {
        view.progressBarVisible(true)
        // Runs in the coroutine scope supplied by PresenterBase, with defaultErrorHandler as the
        // extra context, so the summary and session lookups run inside that coroutine.
        launch(defaultErrorHandler) {
            val documentId = documentInfo.documentId
            val readingPlanSummary = readingPlanManager.getReadingPlanSummary(documentId)
            // A null summary fails this check the same way an ungenerated plan does, so both cases
            // lead to invalidReadingPlan.
            if (readingPlanSummary?.isPlanGenerated == true) {
                val sessions = CommonLogosServices.getReadingPlanManager().getSessions(
                        documentId
                )
                // Only sessions before currentSessionIndex count as completed. The sublist starts
                // at 0, so each mapIndexed index equals the session's position in the full plan.
                // For example, currentSessionIndex 3 gives sessions 0, 1 and 2, and reversed()
                // lists them as 2, 1, 0.
                val completedSessions = sessions
                    .subList(0, readingPlanSummary.currentSessionIndex)
                    .mapIndexed() { index, sessionInfo ->
                        ReadingSessionItem(sessionInfo, index, documentId, documentInfo.getTitle(), readingPlanSummary.sessionIsRead(index))
                    }
                    .reversed()

                // Update the view on the main thread.
                launch(Dispatchers.Main) {
                    view.updateView(completedSessions)
                    view.progressBarVisible(false)
                }
            } else launch(Dispatchers.Main) { view.invalidReadingPlan() }
        }
    }


    fun showSession(readingSessionItem: ReadingSessionItem, resourceId: String?) {
        Log.d(TAG, "onClick ${readingSessionItem.sessionInfo.title}")

        // The catalog is asked for only the fields in RESOURCE_FIELDS.
        val resourceInfo = CommonLogosServices.getLibraryCatalog()
                .getResourceInfo(resourceId, RESOURCE_FIELDS)
        // A resource missing from the catalog stops here with an alert, and no readings are shown.
        if (resourceInfo == null) {
            view.showUnownedResourceAlert()
            return
        }
        // A session with no readings does nothing after the catalog check.
        if (readingSessionItem.sessionInfo.readings.isNotEmpty()) {
            showReadings(readingSessionItem.readingPlanId, readingSessionItem.readingPlanTitle, readingSessionItem.sessionInfo.readings, readingSessionItem.sessionIndex)
        }
    }

    /**
     * readingInfos is used only in the log message. The view receives just the plan id, title and
     * session index.
     */
    fun showReadings(readingPlanId: String, readingPlanTitle: String, readingInfos: List<ReadingInfo>, sessionIndex: Int) {
        Log.d(TAG,
                """
                |Showing reading plan:
                | Titles: ${readingInfos.joinToString { it.title }}
                | References: ${readingInfos.joinToString { it.reference ?: "{none}" }}
                | Ranges: ${readingInfos.joinToString { it.textRange }}""".trimMargin()
        )
        view.showReadings(readingPlanId, readingPlanTitle, sessionIndex)
    }

    fun markAsRead(readingSessionItem: ReadingSessionItem, isRead: Boolean) {
        Log.d(TAG, "toggleRead ${readingSessionItem.sessionInfo.title}")
        // Runs on the caller's thread, outside any coroutine.
        CommonLogosServices.getReadingPlanManager().markReadingPlan(
                readingSessionItem.readingPlanId, readingSessionItem.sessionIndex, isRead
        )
        CommonLogosServices.getAppRatingManager().addSignificantEvent("ReadingMarkRead")
    }

    companion object {
        private const val TAG = "CompletedSessionsPresenter"
        private var RESOURCE_FIELDS = ResourceFieldSet(
                ResourceField.RESOURCE_ID,
                ResourceField.VERSION,
                ResourceField.TITLE
        )
        /**
         * Created once with the companion object and used by showReadingPlan for the summary
         * lookup.
         */
        private val readingPlanManager: ReadingPlanManager = CommonLogosServices.getReadingPlanManager()
    }
}
