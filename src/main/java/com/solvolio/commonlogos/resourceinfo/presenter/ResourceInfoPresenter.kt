/*
 * Drives a resource's download button and progress bar on an IResourceInfoView from the state of
 * ResourceAndBaggageDownloader. User actions (download, update, remove, cancel) launch coroutines
 * that call the downloader, and the view updates they produce are posted to Dispatchers.Main. One
 * listener object receives downloader callbacks and acts only on those whose resource id equals
 * registeredResourceId, the only mutable state here. Progress and completion reach the view only
 * after registerProgressListener, and unregisterProgressListener clears the id so later callbacks
 * are ignored.
 */
package com.solvolio.commonlogos.resourceinfo.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.resourcedownload.IDownloadListener
import com.solvolio.commonlogos.resourcedownload.ResourceAndBaggageDownloader
import com.solvolio.commonlogos.resourceinfo.viewinterface.IResourceInfoView
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.ResourceBaggageInfo
import com.solvolio.digitallibrary.ResourceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ResourceInfoPresenter(val view: IResourceInfoView) : CoroutineScopeBase() {

    /**
     * Null means no callback matches, so the listener does nothing.
     */
    private var registeredResourceId: String? = null

    private val downloadListener = object : IDownloadListener {
        override fun onBaggageDownloadStateChange(resourceId: String, baggageInfo: ResourceBaggageInfo) {
            // Re-derives the button through updateDownloadButton instead of setting it directly;
            // that method posts its own update to the main thread.
            if (registeredResourceId == resourceId) {
                updateDownloadButton(resourceId)
            }
        }

        override fun onDownloadComplete(resourceId: String, cancelledOrRemoved: Boolean) {
            launch(Dispatchers.Main) {
                if (registeredResourceId == resourceId) {
                    view.setDownloadProgressVisibility(false)
                    // A cancelled or removed download offers DOWNLOAD again, while a finished one
                    // offers REMOVE.
                    view.updateDownloadButton(
                            if (cancelledOrRemoved)
                                DownloadStatus.DOWNLOAD
                            else
                                DownloadStatus.REMOVE
                    )
                }
            }
        }

        override fun onProgressUpdate(resourceId: String, progress: Float) {
            launch(Dispatchers.Main) {
                if (registeredResourceId == resourceId) {
                    // The Float is truncated, so 42.9 shows as 42.
                    view.setDownloadProgress(progress.toInt())
                    view.setDownloadProgressVisibility(true)
                }
            }
        }
    }

    fun cancelDownload(resourceId:  String?) {
        if (resourceId != null) {
            launch(getDefaultErrorHandler()) { ResourceAndBaggageDownloader.cancelAndRemoveDownload(resourceId) }
        }
    }

    fun onDownloadClicked(resourceId: String?) {
        if (resourceId != null) {
            launch(getDefaultErrorHandler()) {
                // The size is queried only when baggage exists; otherwise 0L goes to the dialog.
                val hasBaggage = ResourceAndBaggageDownloader.hasBaggage(resourceId)
                val downloadSize = if (hasBaggage) ResourceAndBaggageDownloader.getBaggageDownloadSize(resourceId) else 0L

                launch(Dispatchers.Main) {
                    view.showDownloadDialog(resourceId, hasBaggage, downloadSize)
                }
            }
        }
    }

    fun onUpdateClicked(resourceId: String?) {
        if (resourceId != null) {
            // The view switches to DOWNLOADING at once on the caller's thread. The coroutine then
            // removes the existing copy before downloading it again, in that order.
            view.setDownloadProgress(0)
            view.setDownloadProgressVisibility(true)
            view.updateDownloadButton(DownloadStatus.DOWNLOADING)
            launch(getDefaultErrorHandler()) {
                ResourceAndBaggageDownloader.cancelAndRemoveDownload(resourceId)
                ResourceAndBaggageDownloader.download(resourceId)
            }
        }
    }

    fun removeDownload(resourceId: String?) {
        // Progress is reset before removal starts, and the button becomes DOWNLOAD only after
        // cancelAndRemoveDownload returns.
        view.setDownloadProgress(0)
        view.setDownloadProgressVisibility(true)
        launch(getDefaultErrorHandler()) {
            resourceId?.let { ResourceAndBaggageDownloader.cancelAndRemoveDownload(resourceId) }
            launch(Dispatchers.Main) {
                view.updateDownloadButton(DownloadStatus.DOWNLOAD)
            }
        }
    }

    fun startDownload(resourceId: String?) {
        if (resourceId != null) {
            view.setDownloadProgress(0)
            view.setDownloadProgressVisibility(true)
            view.updateDownloadButton(DownloadStatus.DOWNLOADING)
            launch(getDefaultErrorHandler()) {
                ResourceAndBaggageDownloader.download(resourceId)
            }
        }
    }

    fun updateDownloadButton(resourceId: String?, resourceInfo: ResourceInfo? = null) {
        if (resourceId != null) {
            launch(getDefaultErrorHandler()) {
                val downloadStatus: DownloadStatus

                // A running download wins over all else. NEW_VERSION_AVAILABLE is seen only when
                // resourceInfo is passed. Otherwise any remote part gives DOWNLOAD, else REMOVE.
                // For example, with resourceInfo null, nothing in progress and nothing remote, the
                // result is REMOVE.
                if (ResourceAndBaggageDownloader.isDownloadInProgress(resourceId)) {
                    downloadStatus = DownloadStatus.DOWNLOADING
                } else {
                    downloadStatus = if (resourceInfo?.downloadState == DownloadState.NEW_VERSION_AVAILABLE) DownloadStatus.UPDATE
                    else if (ResourceAndBaggageDownloader.isResourceOrBaggageRemote(resourceId)) DownloadStatus.DOWNLOAD
                    else DownloadStatus.REMOVE
                }

                launch(Dispatchers.Main){
                    view.updateDownloadButton(downloadStatus)
                }
            }
        }
    }

    fun registerProgressListener(resourceId: String?) {
        if (resourceId != null) {
            // A null id leaves the earlier registration in place. A new id replaces the old one,
            // and the same listener object is registered again.
            registeredResourceId = resourceId
            ResourceAndBaggageDownloader.registerProgressListener(downloadListener)
        }
    }

    fun unregisterProgressListener() {
        registeredResourceId = null
        ResourceAndBaggageDownloader.unregisterProgressListener(downloadListener)
    }

    /**
     * UNKNOWN is never produced by this class.
     */
    enum class DownloadStatus {
        UNKNOWN, DOWNLOAD, DOWNLOADING, UPDATE, REMOVE
    }
}
