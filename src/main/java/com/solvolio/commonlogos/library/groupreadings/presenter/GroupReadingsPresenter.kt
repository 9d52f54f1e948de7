/*
 * Lists shared group reading plans in pages and lets the user join one. Each operation shows the
 * progress bar, does its work in a coroutine and switches to the Main dispatcher for every view
 * call. Loading asks the DAO for a batch and maps each DocumentDto into a GroupReadingInfo
 * carrying paging hints. Joining connects to the document, then syncs reading plans until the
 * derived plan id shows up locally, and reports either success or an error that names the title.
 */
package com.solvolio.commonlogos.library.groupreadings.presenter

import android.util.Log

import com.lansavio.documentsharingapi.models.DocumentDto
import com.lansavio.documentsharingapi.models.SortOrder
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.library.groupreadings.model.DocumentSharingDao
import com.solvolio.commonlogos.library.groupreadings.model.GroupReadingInfo
import com.solvolio.commonlogos.library.groupreadings.viewinterface.IGroupReadingsView
import com.solvolio.commonlogos.prayers.model.UserManager
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.utility.DateUtility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GroupReadingsPresenter(val view: IGroupReadingsView) : CoroutineScopeBase() {

    companion object {
        private const val TAG = "GroupReadingPresenter"
        private val readingPlanManager: ReadingPlanManager = CommonLogosServices.getReadingPlanManager()
        private val documentSharingDao = DocumentSharingDao()

        /**
         * Combined with the document id minus its hyphens, so document "ab-12" becomes
         * "Document:ReadingPlan:ab12".
         */
        private val readingPlanIdPrefix = "Document:ReadingPlan:"
        private val BATCH_SIZE = 40
    }

    /**
     * requestMoreRows is true only for the last row of a full batch when more rows remain, and
     * nextRowOffset is then the offset to request next.
     */
    data class BatchInfo(val requestMoreRows: Boolean, val nextRowOffset: Int = 0)

    fun loadGroupReadings(searchFilter: String, sortOrder: SortOrder, offset: Int = 0) {
        showProgressBar(true)
        launch(defaultErrorHandler) {
            val shared = documentSharingDao.getGroupReadingPlans(searchFilter, sortOrder, offset, BATCH_SIZE)
            // Both totalCount and groupReadingPlans are force-unwrapped, so a null throws inside
            // the coroutine launched with defaultErrorHandler.
            val totalCount:Int = shared.totalCount!!
            // The index is the row's position in the returned batch before filtering, so paging
            // hints stay tied to server rows even when invalid entries are dropped.
            val readings = shared.groupReadingPlans!!.mapIndexed { index, document -> createGroupReadingInfo(document, getBatchInfo(offset, index, BATCH_SIZE, totalCount)) }
                    .filterNotNull()
            // The empty state appears only when nothing exists at all: first page and no filter. A
            // search with no hits still reaches showGroupReadings with a count of zero.
            val emptyState = totalCount == 0 && searchFilter.isEmpty() && offset == 0

            launch(Dispatchers.Main) {
                view.showEmptyState(emptyState)

                // Passing offset > 0 tells the view this page follows earlier rows rather than
                // being the first page.
                if (!emptyState) view.showGroupReadings(totalCount, readings, offset > 0)

                showProgressBar(false)
            }
        }
    }

    fun connectToGroupReading(documentId: String, title: String) {
        showProgressBar(true)
        launch(defaultErrorHandler) {
            val readingPlanId: String = documentIdToReadingPlanId(documentId)

            Log.d(TAG, "Connecting to plan $documentId")
            val connected = documentSharingDao.connect(documentId)
            if (connected) {
                Log.d(TAG, "Syncing and checking for plan $readingPlanId")
                if (syncAndCheckFor(readingPlanId)) {
                    Log.d(TAG, "Plan found $readingPlanId")
                    val isReadingPlanResource = readingPlanManager.ownsAReadingPlanResource(readingPlanId)
                    // The success path hides the progress bar here, while the failure paths hide
                    // it inside showError.
                    showProgressBar(false);

                    launch(Dispatchers.Main) {
                        view.joinedSuccessfully(readingPlanId, title, isReadingPlanResource)
                    }
                } else {
                    Log.w(TAG, "Error synchronising Reading Plans after connection to shared plan $documentId")
                    showError(getString(R.string.group_readings_join_sync_failed, title))
                }
            } else {
                Log.w(TAG, "Error connecting to Shared Plan $documentId")
                showError(getString(R.string.group_readings_join_failed, title))
            }
        }
    }

    /**
     * Runs from the click lambda of each GroupReadingInfo. A plan already present locally gives an
     * already-joined error instead of a confirmation prompt.
     */
    private fun confirmConnectToGroupReading(documentId: String, title: String) {
        val readingPlanId: String = documentIdToReadingPlanId(documentId)
        if (!isReadingPlan(readingPlanId)) {
            view.confirmConnectToPlan(documentId, title)
        } else {
            showError(getString(R.string.group_readings_join_already_joined, title))
        }
    }


    private fun createGroupReadingInfo(groupDocument: DocumentDto, requestBatchData: BatchInfo) : GroupReadingInfo? {
        // With no creator or no userId, the user name and avatar are passed as null.
        val creator = if (groupDocument.creator == null)
                null
            else groupDocument.creator?.userId?.let { UserManager.getUser(it) }
        // Documents without an id or title yield null, and loadGroupReadings drops them with
        // filterNotNull.
        if (groupDocument.documentId == null || groupDocument.title == null)
            return null

        return GroupReadingInfo(
            groupDocument.documentId,
            groupDocument.title,
            DateUtility.parseIso8601(groupDocument.modifiedDate),
            groupDocument.collaborationGroup?.displayName,
            creator?.userName,
            creator?.avatarUrl,
            groupDocument.downloadCount,
            requestBatchData.requestMoreRows,
            requestBatchData.nextRowOffset,
            { confirmConnectToGroupReading(groupDocument.documentId, groupDocument.title) }
        )

    }
    /**
     * With batchSize 40, offset 0 and 100 rows, index 39 gives moreOffset 40, which is not 100, so
     * BatchInfo(true, 40). With offset 40 and 80 rows, index 39 gives 80, which equals the total,
     * so no request. A short final batch never reaches index 39.
     */
    private fun getBatchInfo(offset: Int, index: Int, batchSize: Int, totalRows: Int): BatchInfo {
        if (index < batchSize - 1) {
            return BatchInfo(false);
        } else {
            val moreOffset = offset + index + 1
            return if (moreOffset == totalRows)
                BatchInfo(false)
            else
                BatchInfo(true, moreOffset)
        }
    }

    // Syncs reading plans up to three times until the given plan shows up locally
    fun syncAndCheckFor(readingPlanId: String): Boolean {
        var readingPlanSynchronised: Boolean = false;
        var count = 0
        // The post-increment allows count values 0, 1 and 2, so there are at most three syncs, and
        // the loop stops early once the plan is found.
        while ((!readingPlanSynchronised) && (count++ < 3)) {
            // The && short-circuits, so the local plan check runs only after a sync reports
            // success.
            readingPlanSynchronised = CommonLogosServices.getSyncManager().syncNowSynchronous(listOf("ReadingPlans"))
                    && isReadingPlan(readingPlanId)
        }
        return readingPlanSynchronised
    }

    private fun showError(msg: String) {
        launch(Dispatchers.Main) {
            view.progressBarVisible(false)
            view.showErrorMessage(msg)
        }
    }
    internal fun showProgressBar(visible: Boolean) {
        launch(Dispatchers.Main) {
            view.progressBarVisible(visible)
        }
    }
    private fun isReadingPlan(readingPlanId: String): Boolean {
        return readingPlanManager.readingPlans.containsKey(readingPlanId);
    }

    private fun documentIdToReadingPlanId(documentId: String): String {
        return readingPlanIdPrefix + documentId.replace("-","")
    }
}
