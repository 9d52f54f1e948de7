/*
 * Drives a reading-plan screen by loading a plan's summary, catalog entry, sessions and next
 * reading in a coroutine, then handing the assembled result to the view on the main dispatcher.
 * The other actions either forward straight to the view or start background calls to the reading
 * plan manager, plan client or document manager, and report nothing back to the view. Coroutine
 * scope and the defaultErrorHandler come from PresenterBase. The client, manager and field set
 * live in the companion, so every presenter instance shares them.
 */
package com.solvolio.commonlogos.readingplan.presenter

import android.content.Context
import com.solvolio.architecture.group.GroupInfoCache
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.homepage.domain.factory.client.ReadingPlanClient
import com.solvolio.commonlogos.readingplan.model.ReadingPlanInfo
import com.solvolio.commonlogos.readingplan.model.ReadingSessionItem
import com.solvolio.commonlogos.readingplan.viewinterface.IReadingPlanView
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReadingPlanPresenter(val context: Context, val view: IReadingPlanView) : PresenterBase(view) {
    fun showReadingPlan(documentInfo: IDocumentInfo) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            // The cast throws for any other document type, which ends this coroutine before the
            // view is updated.
            val readingPlanDocument = documentInfo.document as ReadingPlanDocument
            val readingPlanSummary = readingPlanManager.getReadingPlanSummary(readingPlanDocument.readingPlanId)

            val resourceInfo = CommonLogosServices.getLibraryCatalog()
                .getResourceInfo(readingPlanSummary.getResourceId(), RESOURCE_FIELDS)

            val sessions = CommonLogosServices.getReadingPlanManager().getSessions(readingPlanDocument.readingPlanId)
                    ?: emptyList()
            val currentSessionIndex = readingPlanSummary.currentSessionIndex
            // Sessions from the current one to the end of the plan
            val remainingSessionItems = arrayListOf<ReadingSessionItem>()
            if (currentSessionIndex >= 0 && sessions.size > 0) {
                // Example: with currentSessionIndex 2 and five sessions, subList(2, 5) yields
                // three items with absolute indexes 2, 3 and 4, and each takes its read flag from
                // the summary at that index.
                remainingSessionItems.addAll(sessions.subList(currentSessionIndex, sessions.size).mapIndexed { index, it ->
                    ReadingSessionItem(it,
                            currentSessionIndex + index, readingPlanDocument.readingPlanId, readingPlanDocument.title, readingPlanSummary.sessionIsRead(currentSessionIndex + index))
                })
            }

            // A null index leads to the invalid-plan branch instead of building a ReadingPlanInfo.
            val nextReadingIndex = NextReadingCalculator.calculateNextReadingIndex(
                    readingPlanDocument.readingPlanId, currentSessionIndex)
            if (nextReadingIndex != null) {
                // The reading is null when the summary has no current session.
                val nextReading = readingPlanSummary.currentSession?.readings?.get(nextReadingIndex)
                val groupId = CommonLogosServices.getReadingPlanManager().getGroupId(readingPlanDocument.readingPlanId)
                val groupInfo = GroupInfoCache.getGroup(groupId)

                // View calls are posted to Main because the loading above runs in the presenter's
                // launched coroutine.
                launch(Dispatchers.Main) {
                    view.updateView(ReadingPlanInfo(readingPlanDocument.title, readingPlanDocument, resourceInfo, readingPlanSummary, remainingSessionItems, groupInfo, nextReading))
                    view.progressBarVisible(false)
                }
            } else {
                launch(Dispatchers.Main) {
                    view.invalidReadingPlan()
                }
            }
        }
    }

    fun showSession(readingSessionItem: ReadingSessionItem, resourceId: String?) {
        // This lookup runs on the caller's thread, and a null result means the catalog has no
        // entry for this resource ID.
        val resourceInfo = CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)
        if (resourceInfo == null) {
            view.showUnownedResourceAlert()
        } else {
            val readings = readingSessionItem.sessionInfo.readings
            // A session without readings opens nothing.
            if (readings.isNotEmpty()) {
                showReadingsUsingResourceFragment(readingSessionItem.readingPlanId,
                        readingSessionItem.readingPlanTitle, readingSessionItem.sessionIndex)
            }
        }
    }

    private fun showReadingsUsingResourceFragment(readingPlanId: String, readingPlanTitle: String, sessionIndex: Int) {
        view.showReadingsUsingResourceFragment(readingPlanId, readingPlanTitle, sessionIndex)
    }

    fun markAsRead(readingSessionItem: ReadingSessionItem, isRead: Boolean) {
        launch(defaultErrorHandler) {
            // The app-rating event is recorded only after markReadingPlan returns without
            // throwing.
            CommonLogosServices.getReadingPlanManager().markReadingPlan(readingSessionItem.readingPlanId, readingSessionItem.sessionIndex, isRead)
            CommonLogosServices.getAppRatingManager().addSignificantEvent("ReadingMarkRead")
        }
    }


    fun renameReadingPlan(readingPlanId: String, newTitle: String) {
        launch(defaultErrorHandler) {
            readingPlanClient.renamePlan(readingPlanId, newTitle)
        }
    }

    fun showCompletedSessions() {
        view.showCompletedSessions()
    }

    fun adjustToToday(readingPlanId: String) {
        launch(defaultErrorHandler) {
            // Adjustment is skipped when no summary exists for the ID.
            readingPlanManager.getReadingPlanSummary(readingPlanId)?.adjustFromToday()
        }
    }

    fun restartReadingPlan(readingPlanId: String) {
        launch(defaultErrorHandler) {
            readingPlanManager.restartReadingPlan(readingPlanId)
        }
    }

    fun deletePlan(readingPlanId: String) {
        launch(defaultErrorHandler) {
            // Deletion is silently skipped when there is no document manager or no document for
            // this ID.
            CommonLogosServices.getDocumentManager()?.let { docManager ->
                docManager.getDocumentInfo(readingPlanId)?.let { document ->
                    docManager.deleteDocument(document)
                }
            }
        }
    }

    fun openLansavioApp() {
        view.openLansavioApp()
    }

    companion object {
        private val readingPlanClient = ReadingPlanClient()
        /**
         * Fetched once when the companion initializes, while other methods here call
         * getReadingPlanManager on each use.
         */
        private val readingPlanManager: ReadingPlanManager = CommonLogosServices.getReadingPlanManager()

        /**
         * Used by both catalog lookups to request only the resource ID, version and title.
         */
        var RESOURCE_FIELDS = ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.VERSION, ResourceField.TITLE)
    }
}
