/*
 * Shows the downloadable baggage items for a set of resources and passes the user's download,
 * cancel and remove actions on to ResourceAndBaggageDownloader. loadAndRegister must run first: it
 * stores the network monitor, registers the download listener and fills the resource and baggage
 * lists that every other action reads. Downloader callbacks and connectivity changes all lead to
 * update, which works out totals off the main thread and then pushes the heading, button and list
 * state to the view on Dispatchers.Main.
 */
package com.solvolio.commonlogos.resourceinfo.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.resourcedownload.IDownloadListener
import com.solvolio.commonlogos.resourcedownload.ResourceAndBaggageDownloader
import com.solvolio.commonlogos.resourceinfo.model.BaggageDisplayData
import com.solvolio.commonlogos.resourceinfo.viewinterface.IMediaDownloadsView
import com.solvolio.digitallibrary.ResourceBaggageInfo
import com.solvolio.utility.android.NetworkConnectivityMonitor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

class MediaDownloadsPresenter(
    val view: IMediaDownloadsView
) : CoroutineScopeBase() {
    /**
     * Copy-on-write lists let listener callbacks and view lookups iterate while a load coroutine
     * clears and refills them.
     */
    private val baggageDataList = CopyOnWriteArrayList<BaggageDisplayData>()
    private val resourceIdList = CopyOnWriteArrayList<String>()

    private var networkMonitor: NetworkConnectivityMonitor? = null

    val baggageCount: Int
        get() = baggageDataList.size

    private val downloadListener = object : IDownloadListener {
        override fun onBaggageDownloadStateChange(
            resourceId: String,
            baggageInfo: ResourceBaggageInfo
        ) {
            // Update the particular baggage's DownloadState based on DownloadState of ResourceBaggageInfo.
            baggageDataList.firstOrNull {
                // A baggage item is identified by both its resource and its name; a change for an
                // item not in the list is ignored and triggers no update.
                it.resourceId == resourceId && it.name == baggageInfo.name
            }?.let {
                it.downloadState = baggageInfo.downloadState
                update()
            }
        }
        override fun onDownloadComplete(resourceId: String, cancelledOrRemoved: Boolean) {
            // Events for resources not shown by this presenter are ignored.
            if (resourceIdList.contains(resourceId))
                update()
        }
        override fun onProgressUpdate(resourceId: String, progress: Float) {
            if (resourceIdList.contains(resourceId))
                update()
        }
    }

    fun cancelAll() {
        launch(defaultErrorHandler) {
            resourceIdList.forEach {
                // Unlike removeAll, this passes keepDownloads = true.
                ResourceAndBaggageDownloader.cancelAndRemoveDownload(
                    resourceId = it,
                    keepDownloads = true
                )
            }
        }
    }

    fun downloadAll() {
        launch(defaultErrorHandler) {
            resourceIdList.forEach { ResourceAndBaggageDownloader.download(it) }
        }
    }

    fun downloadBaggage(position: Int) {
        launch(defaultErrorHandler) {
            // An out-of-range position does nothing here, whereas getBaggageData throws for the
            // same input.
            if (baggageDataList.size > position) {
                baggageDataList[position].let {
                    ResourceAndBaggageDownloader.downloadBaggageItem(it.resourceId, it.name)
                }
            }
        }
    }

    fun getBaggageData(position: Int): BaggageDisplayData {
        return baggageDataList[position]
    }

    fun loadAndRegister(resourceIds: List<String>, networkMonitor: NetworkConnectivityMonitor) {
        this@MediaDownloadsPresenter.networkMonitor = networkMonitor

        // The listener and monitor are attached before the lists are loaded, so an early
        // callback's update may see empty or partial lists.
        ResourceAndBaggageDownloader.registerProgressListener(downloadListener)
        networkMonitor.startMonitoring { _, _, _, _ ->
            update()
        }

        launch(defaultErrorHandler) {
            resourceIdList.clear()
            resourceIdList += resourceIds

            // The per-resource baggage is flattened in the order returned, so a list index is the
            // position the view passes back to downloadBaggage, removeBaggage and getBaggageData.
            baggageDataList.clear()
            ResourceAndBaggageDownloader.getBaggageInfos(resourceIds)
                .forEach { (resourceId, baggageInfos) ->
                    baggageInfos.forEach { baggageInfo ->
                        baggageDataList.add(
                            BaggageDisplayData(
                                resourceId,
                                baggageInfo.name,
                                baggageInfo.title,
                                baggageInfo.fileByteCount,
                                baggageInfo.downloadState
                            )
                        )
                    }
                }

            update()
        }
    }

    fun removeAll() {
        launch(defaultErrorHandler) {
            resourceIdList.forEach {
                ResourceAndBaggageDownloader.cancelAndRemoveDownload(
                    resourceId = it
                )
            }
        }
    }

    fun removeBaggage(position: Int) {
        launch(defaultErrorHandler) {
            if (baggageDataList.size > position) {
                baggageDataList[position].let {
                    ResourceAndBaggageDownloader.removeBaggageItem(it.resourceId, it.name)
                }
            }
        }
    }

    fun unregister() {
        ResourceAndBaggageDownloader.unregisterProgressListener(downloadListener)
    }

    private fun update() {
        launch(defaultErrorHandler) {
            val downloadInfo = ResourceAndBaggageDownloader.getDownloadInfo(resourceIdList)

            // For example, 5 baggage items with 3 local while connected gives true, and 5 of 5
            // local gives false; a null monitor counts as disconnected.
            val downloadOrCancelAllButtonEnabled =
                downloadInfo.numBaggage != downloadInfo.numBaggageLocal &&
                        networkMonitor?.isConnected == true
            // Remove is offered only when something is stored locally and nothing is downloading.
            val removeButtonEnabled =
                downloadInfo.numBaggageLocal > 0 && !downloadInfo.isDownloading

            // The totals are computed in the outer coroutine, and only the view calls switch to
            // the main thread.
            launch(Dispatchers.Main) {
                view.setHeadingText(
                    downloadInfo.numBaggageLocal,
                    downloadInfo.numBaggage,
                    downloadInfo.fileSizeLocal,
                    downloadInfo.fileSizeTotal
                )
                view.setDownloadButton(
                    downloadOrCancelAllButtonEnabled,
                    downloadInfo.isDownloading
                )
                view.setRemoveButton(removeButtonEnabled)
                view.setBaggageList()
            }
        }
    }
}
