/*
 * Turns library user actions (download taps, kebab menu requests, removal, cancel-all and starting
 * downloads) into queries and commands on ResourceAndBaggageDownloader, run in the presenter's
 * coroutine scope under defaultErrorHandler. Any view updates are then sent to libraryView on
 * Dispatchers.Main. Status flows the other way: DownloadsCounter's single changeListener slot is
 * pointed at updateStatus on construction, and updateStatus forwards each DownloadsStatus to
 * cancelDownloadStatusView. Because the slot is shared, a newer presenter replaces the listener.
 * stopShowingStatus nulls it no matter which presenter set it.
 */
package com.solvolio.commonlogos.library.resources.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.resourcedownload.ResourceAndBaggageDownloader
import com.solvolio.digitallibrary.IResourceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ResourceDownloadPresenter(
    private val cancelDownloadStatusView: ICancelDownloadStatusView,
    private val libraryView: ILibraryView
) : CoroutineScopeBase() {

    init {
        // The bound reference keeps this presenter reachable from DownloadsCounter until
        // stopShowingStatus runs or another presenter overwrites the slot.
        DownloadsCounter.changeListener = this::updateStatus
    }

    fun stopShowingStatus() {
        DownloadsCounter.changeListener = null
    }

    fun onDownloadClicked(resourceId: String) {
        launch(defaultErrorHandler) {
            val hasBaggage = ResourceAndBaggageDownloader.hasBaggage(resourceId)
            val baggageDownloadSize =
                if (hasBaggage) ResourceAndBaggageDownloader.getBaggageDownloadSize(resourceId) else 0L
            val resourceRemoteAndDownloadable =
                ResourceAndBaggageDownloader.isResourceRemoteAndDownloadable(resourceId)
            launch(Dispatchers.Main) {
                // A click on a resource that is not remote and downloadable shows nothing.
                if (resourceRemoteAndDownloadable) {
                    libraryView.showDownloadDialog(resourceId, hasBaggage, baggageDownloadSize)
                }
            }
        }
    }

    fun onDownloadClicked(resourceIds: List<String>) {
        launch(defaultErrorHandler) {
            var hasBaggage = false
            // The map step runs only for ids that passed the filter, so hasBaggage ends true
            // exactly when at least one id has baggage. For example, A with baggage 5, B with none
            // and C with baggage 7 gives a size of 12 and true. Unlike the single-id overload,
            // there is no downloadable check here, and an empty list still shows the dialog with 0
            // and false.
            val baggageDownloadSize = resourceIds
                .filter { ResourceAndBaggageDownloader.hasBaggage(it) }
                .map {
                    hasBaggage = true
                    ResourceAndBaggageDownloader.getBaggageDownloadSize(it)
                }.sum()
            launch(Dispatchers.Main) {
                libraryView.showDownloadDialog(resourceIds, hasBaggage, baggageDownloadSize)
            }
        }
    }

    fun onRequestKebabMenu(resourceIds: List<String>) {
        launch(defaultErrorHandler) {
            // An id is offered for download or removal only if no operation is already running on
            // it.
            val resourceIdToIsDownloadableMap = resourceIds.associateWith {
                ResourceAndBaggageDownloader.isResourceRemoteAndDownloadable(it) && !ResourceAndBaggageDownloader.isPerformingOn(
                    it
                )
            }
            val resourceIdToIsRemovableMap = resourceIds.associateWith {
                ResourceAndBaggageDownloader.isRemovable(it) && !ResourceAndBaggageDownloader.isPerformingOn(
                    it
                )
            }

            launch(Dispatchers.Main) {
                libraryView.showKebabMenu(resourceIdToIsDownloadableMap, resourceIdToIsRemovableMap)
            }
        }
    }

    fun remove(infos: List<IResourceInfo>) {
        launch(defaultErrorHandler) {
            val resourceIds = infos.map { it.resourceId }
            val downloadInProgressRemovableResourceIds =
                resourceIds.filter { ResourceAndBaggageDownloader.isRemovable(it) }
            // Ids that are not removable are skipped without notice.
            downloadInProgressRemovableResourceIds.forEach {
                ResourceAndBaggageDownloader.cancelAndRemoveDownload(
                    it
                )
            }

            // The removal is tracked only when exactly one info was passed and it was removable.
            if (infos.size == 1 && downloadInProgressRemovableResourceIds.size == 1) {
                TrackerUtility.sendEvent(
                    "Library",
                    "Remove Book",
                    "resourceId",
                    downloadInProgressRemovableResourceIds[0]
                )
            }
        }
    }

    fun cancelDownloads() {
        launch(defaultErrorHandler) {
            val activeDownloads = ResourceAndBaggageDownloader.getActiveDownloadResourceIds()
            activeDownloads.forEach { resourceId ->
                ResourceAndBaggageDownloader.cancelAndRemoveDownload(resourceId)
            }

            // The counter is cleared after the cancel loop over the active ids.
            DownloadsCounter.clear()
        }
    }

    fun startDownload(resourceIds: List<String>) {
        launch(defaultErrorHandler) {
            val resourceIdsExcludingRemoveOnly =
                resourceIds.filter { ResourceAndBaggageDownloader.isResourceRemoteAndDownloadable(it) }
            // Only ids that are remote and downloadable are counted and downloaded.
            DownloadsCounter.addDownloads(resourceIdsExcludingRemoveOnly)
            resourceIdsExcludingRemoveOnly.forEach {
                ResourceAndBaggageDownloader.download(
                    it
                )
            }

            // For a multi-id request, the downloadable count is logged; for example, 3 ids with 2
            // downloadable logs "2". A single id is logged even if it was filtered out, and an
            // empty list logs nothing.
            if (resourceIds.size > 1) {
                TrackerUtility.sendEvent(
                    "Library",
                    "Download All",
                    "count",
                    resourceIdsExcludingRemoveOnly.size.toString()
                )
            } else if (resourceIds.size == 1) {
                TrackerUtility.sendEvent(
                    "Library",
                    "Download Book",
                    "resourceId",
                    resourceIds[0]
                )
            }
        }
    }

    /**
     * Invoked through DownloadsCounter's listener; the view update is always dispatched to
     * Dispatchers.Main.
     */
    private fun updateStatus(status: DownloadsStatus) {
        launch(Dispatchers.Main) {
            cancelDownloadStatusView.updateCancelDownloadStatus(status)
        }
    }
}
