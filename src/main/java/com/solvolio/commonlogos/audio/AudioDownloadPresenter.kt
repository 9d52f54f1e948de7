package com.solvolio.commonlogos.audio

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.resourcedownload.IDownloadListener
import com.solvolio.commonlogos.resourcedownload.ResourceAndBaggageDownloader
import com.solvolio.digitallibrary.ResourceBaggageInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Presenter for the download part of Audio.
 *
 * @property view audio download view
 */
class AudioDownloadPresenter(val view: IAudioDownloadView) : CoroutineScopeBase() {
    /** Id of the resource currently shown by the view */
    @Volatile
    private var currentResourceId: String? = null

    /** Listener for download progress and completion */
    private val downloadListener: IDownloadListener = object : IDownloadListener {
        override fun onBaggageDownloadStateChange(resourceId: String, baggageInfo: ResourceBaggageInfo) {
            if (resourceId != currentResourceId) return
            // A baggage state change can alter whether a remote download is still available, so
            // visibility is rechecked.
            setDownloadButton(resourceId)
        }

        override fun onDownloadComplete(resourceId: String, cancelledOrRemoved: Boolean) {
            if (resourceId != currentResourceId) return
            // Listener callbacks may come from a background thread, so view updates are posted to
            // the main dispatcher.
            launch(Dispatchers.Main) {
                view.setDownloadProgress(0.0f)
                // The button is shown again only when the download was cancelled or removed, so
                // the user can restart it; a completed download hides it.
                view.setDownloadButtonVisible(cancelledOrRemoved)
            }
        }

        override fun onProgressUpdate(resourceId: String, progress: Float) {
            if (resourceId != currentResourceId) return
            launch(Dispatchers.Main) {
                view.setDownloadProgress(progress)
            }
        }
    }

    /** Sets the max value of the view's download progress indicator. */
    fun setProgressMax() {
        // The max is fixed at 10000, so the progress values passed to the view are expected on
        // that scale.
        view.setDownloadProgressMax(10000.0f)
    }

    fun cancelDownload(resourceId: String) {
        launch(getDefaultErrorHandler()) {
            ResourceAndBaggageDownloader.cancelAndRemoveDownload(resourceId)
        }
    }

    fun onResourceLoaded(resourceId: String?) {
        // With a null id nothing is registered, so no progress updates reach the view.
        if (resourceId != null) {
            // bind ui
            currentResourceId = resourceId
            ResourceAndBaggageDownloader.registerProgressListener(downloadListener)

            // update button visibility
            setDownloadButton(resourceId)
        }
    }

    fun onDownloadClicked(resourceId: String?) {
        if (resourceId != null) {
            // While a download runs, a click offers cancellation instead of starting a second
            // download.
            if (ResourceAndBaggageDownloader.isDownloadInProgress(resourceId)) {
                // download already in progress, show dialog to cancel it
                view.showCancelDialog(resourceId)
            } else {
                // show download dialog with baggage info
                launch(getDefaultErrorHandler()) {
                    // has baggage?
                    val hasBaggage = ResourceAndBaggageDownloader.hasBaggage(resourceId)
                    // Without baggage the size is reported as zero and the size lookup is skipped.
                    val baggageSize = if (hasBaggage) ResourceAndBaggageDownloader.getBaggageDownloadSize(resourceId) else 0L

                    // The baggage lookup runs off the main thread; only the dialog call is
                    // switched back to Main.
                    launch(Dispatchers.Main) {
                        view.showDownloadDialog(resourceId, hasBaggage, baggageSize)
                    }
                }
            }
        }
    }

    fun startDownload(resourceId: String) {
        launch(getDefaultErrorHandler()) {
            ResourceAndBaggageDownloader.download(resourceId)
        }
    }

    fun close() {
        // Removes the listener registered in onResourceLoaded, so the downloader stops calling
        // into this presenter.
        ResourceAndBaggageDownloader.unregisterProgressListener(downloadListener)
    }

    /**
     * Sets visibility of download button based on availability of remote download for the given resource.
     */
    private fun setDownloadButton(resourceId: String) {
        launch(getDefaultErrorHandler()) {
            // is remote?
            val isResourceRemoteAndDownloadable = ResourceAndBaggageDownloader.isResourceRemoteAndDownloadable(resourceId)

            launch(Dispatchers.Main) {
                view.setDownloadButtonVisible(isResourceRemoteAndDownloadable)
            }
        }
    }
}
