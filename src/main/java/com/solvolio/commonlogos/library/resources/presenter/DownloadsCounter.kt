package com.solvolio.commonlogos.library.resources.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.resourcedownload.IDownloadListener
import com.solvolio.commonlogos.resourcedownload.ResourceAndBaggageDownloader
import kotlin.properties.Delegates
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArraySet

/*
 * A singleton object that registers as a download listener and counts the number of downloads as well as
 * the number remaining. Notifies when downloads start or stop, or there are changes in the download counts.
 */
object DownloadsCounter : CoroutineScopeBase() {
    /*
     * changeListener - consumers assign a callback to this var: (DownloadsStatus) -> Unit
     * That callback will be called on changes.
     */
    var changeListener: ((DownloadsStatus) -> Unit)? by Delegates.observable(null) { _, _, newValue ->
        newValue?.invoke(getDownloadCounts())
    }

    // copy-on-write sets keep insertion order and may be read while another thread changes them
    private val selectedResources = CopyOnWriteArraySet<String>()
    private val downloadedResources = CopyOnWriteArraySet<String>()

    // Keep track of downloads as they complete.
    private val downloadListener = object : IDownloadListener {
        override fun onProgressUpdate(resourceId: String, progress: Float) {
            getDownloadCounts().also {
                changeListener?.invoke(it)
            }
        }

        // Runs on the coroutine scope so the set change and the callback happen off the listener's
        // calling path.
        override fun onDownloadComplete(resourceId: String, cancelledOrRemoved: Boolean) {
            launch(defaultErrorHandler) {
                downloadedResources.add(resourceId)
                getDownloadCounts().also {
                    changeListener?.invoke(it)
                    // Reset when we reach an end
                    if (it.show == false) {
                        clear()
                    }
                }
            }
        }
    }

    fun addDownloads(resourceIds: List<String>) {
        // Registers only on the first batch; later batches reuse the same listener until clear()
        // unregisters it.
        if (selectedResources.isEmpty()) {
            ResourceAndBaggageDownloader.registerProgressListener(downloadListener)
        }
        selectedResources.addAll(resourceIds)
        changeListener?.invoke(getDownloadCounts())
    }

    fun clear() {
        ResourceAndBaggageDownloader.unregisterProgressListener(downloadListener)
        downloadedResources.clear()
        selectedResources.clear()
        changeListener?.invoke(getDownloadCounts())
    }

    /**
     * Completed or failed items count as whole; in-progress ones add their progress scaled by
     * 10000. Example: 4 selected, 2 done, two at 5000 each gives (2 + 0.5 + 0.5) / 4 = 0.75.
     */
    private fun getDownloadCounts(): DownloadsStatus {
        val totalDownloads = selectedResources.size
        val inProgress = selectedResources.filter { ResourceAndBaggageDownloader.isDownloadInProgress(it) }
        val showItem = inProgress.isNotEmpty()
        val fractionDone = totalDownloads - inProgress.size + (inProgress.map {
            ResourceAndBaggageDownloader.getDownloadProgress(it) / 10000f
        }).sum()

        return DownloadsStatus(
            show = showItem,
            totalDownloads = totalDownloads,
            fractionDone = if (showItem) (fractionDone / totalDownloads) else 1.0f,
        )
    }
}
