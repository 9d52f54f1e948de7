/*
 * Keeps a download button and a circular progress indicator in step with the download state of one
 * resource. initialize stores the views and resource id. onViewAttachedToWindow registers a
 * listener with ResourceAndBaggageDownloader and reads the current state; onViewDetachedFromWindow
 * unregisters it and calls recreateJob. Listener callbacks keep only events for this resource and
 * switch to the main dispatcher before calling setDownloadButton, which turns a
 * DownloadButtonState into icon, tint and visibility.
 */
package com.solvolio.commonlogos.library.resources.view

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView

import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.resourcedownload.IDownloadListener
import com.solvolio.commonlogos.resourcedownload.ResourceAndBaggageDownloader
import com.solvolio.digitallibrary.ResourceBaggageInfo
import com.solvolio.utility.android.ContextUtility
import com.mikhaellopez.circularprogressbar.CircularProgressBar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Until initialize runs, both views and resourceId are null, so getDownloadState does nothing and
 * setDownloadButton returns at once.
 */
class DownloadProgressViewUpdater: CoroutineScopeBase() {
    private var downloadButton: ImageView? = null
    private var progressCircle: CircularProgressBar? = null
    /**
     * Each listener callback compares this id with the event's id, so events for other resources
     * are ignored.
     */
    internal var resourceId: String? = null

    enum class DownloadButtonState {
        AVAILABLE,
        UNAVAILABLE,
        DOWNLOADING,
        DOWNLOADED
    }

    private val downloadListener = object : IDownloadListener {

        override fun onBaggageDownloadStateChange(resourceId: String,
                                                  baggageInfo: ResourceBaggageInfo) {
            // Here the id is compared on the calling thread, and the full state is then read again
            // on the main thread instead of being built from baggageInfo.
            if (this@DownloadProgressViewUpdater.resourceId == resourceId) {
                launch(Dispatchers.Main) {
                    getDownloadState()
                }
            }
        }

        override fun onDownloadComplete(resourceId: String,
                                        cancelledOrRemoved: Boolean) {
            launch(Dispatchers.Main) {
                if (this@DownloadProgressViewUpdater.resourceId == resourceId) {
                    // A cancelled or removed download goes back to offering the download arrow;
                    // otherwise the checkmark is shown.
                    val buttonState = if (cancelledOrRemoved) {
                        DownloadButtonState.AVAILABLE
                    } else {
                        DownloadButtonState.DOWNLOADED
                    }
                    setDownloadButton(buttonState)
                }
            }
        }

        override fun onProgressUpdate(resourceId: String, progress: Float) {
            launch(Dispatchers.Main) {
                if (this@DownloadProgressViewUpdater.resourceId == resourceId) {
                    // The raw progress value is passed through unchanged and read against the
                    // progressMax set in initialize.
                    setDownloadButton(DownloadButtonState.DOWNLOADING, progress)
                }
            }
        }
    }

    fun initialize(resourceId: String,
                   progressCircle: CircularProgressBar,
                   downloadButton: ImageView) {
        this.resourceId = resourceId
        this.progressCircle = progressCircle
        this.downloadButton = downloadButton
        // Progress values use this scale, so a progress of 5000f fills half the circle.
        progressCircle.progressMax = 10000f
    }

    /**
     * The listener is registered before the current state is read, so a change made after that
     * read still reaches the button.
     */
    fun onViewAttachedToWindow() {
        ResourceAndBaggageDownloader.registerProgressListener(downloadListener)
        getDownloadState()
    }

    fun onViewDetachedFromWindow() {
        ResourceAndBaggageDownloader.unregisterProgressListener(downloadListener)
        recreateJob()
    }

    //==================== Private and package-visible functions ===========================

    internal fun getDownloadState() {
        var currentState: DownloadButtonState
        var progress = 0.0f
        val resourceId = this.resourceId

        if (resourceId != null) {
            // Without baggage, the checks run in order: remote gives AVAILABLE, even if a download
            // is running. DOWNLOADING here keeps progress at 0, so the circle is empty.
            if (!ResourceAndBaggageDownloader.hasBaggage(resourceId)) {
                currentState = if(ResourceAndBaggageDownloader.isResourceRemote(resourceId)) {
                    DownloadButtonState.AVAILABLE
                } else if (ResourceAndBaggageDownloader.isDownloadInProgress(resourceId)) {
                    DownloadButtonState.DOWNLOADING
                } else if (ResourceAndBaggageDownloader.isDownloadAllowed(resourceId)) {
                    DownloadButtonState.DOWNLOADED
                } else {
                    DownloadButtonState.UNAVAILABLE
                }
            } else {
                // With baggage, a removal in progress also shows the progress circle, filled from
                // getDownloadProgress.
                if (ResourceAndBaggageDownloader.isDownloadInProgress(resourceId) ||
                    ResourceAndBaggageDownloader.isRemovalInProgress(resourceId)) {

                    currentState = DownloadButtonState.DOWNLOADING
                    progress = ResourceAndBaggageDownloader.getDownloadProgress(resourceId)

                } else if (ResourceAndBaggageDownloader.isDownloadAllowed(resourceId)) {

                    // Check whether the resource or its baggage is remote, then update the button on the main thread
                    var isResourceOrBaggageRemote = false
                    // The remote check runs in a coroutine, and its result is applied on the main
                    // thread. The return below skips the final setDownloadButton, so the button is
                    // set once. If the check throws, this call leaves the button unchanged.
                    launch(getDefaultErrorHandler()) {
                        isResourceOrBaggageRemote = ResourceAndBaggageDownloader.isResourceOrBaggageRemote(resourceId)

                        launch(Dispatchers.Main) {
                            currentState = if (isResourceOrBaggageRemote) {
                                DownloadButtonState.AVAILABLE
                            } else {
                                DownloadButtonState.DOWNLOADED
                            }

                            setDownloadButton(currentState, progress)
                        }
                    }

                    return
                } else {
                    currentState = DownloadButtonState.UNAVAILABLE
                }
            }

            setDownloadButton(currentState, progress)
        }
    }

    @Suppress("deprecation")
    @SuppressLint("UseCompatLoadingForDrawables")
    internal fun setDownloadButton(state: DownloadButtonState, progress: Float = 0.0f) {
        // The button's context is needed to resolve the theme color attributes.
        val context = this.downloadButton?.context ?: return
        // This default tint is kept for every state except DOWNLOADED, which uses
        // iconColorSecondary instead.
        var newColor = ContextUtility.obtainStyledColorAttribute(context, R.attr.libraryItemIconColor)

        when (state) {
            DownloadButtonState.AVAILABLE -> {
                this.downloadButton?.setImageResource(R.drawable.ic_download)
                this.downloadButton?.visibility = View.VISIBLE
                this.progressCircle?.visibility = View.GONE
            }
            DownloadButtonState.UNAVAILABLE -> {
                // UNAVAILABLE hides both views, so the item shows no download control.
                this.downloadButton?.visibility = View.GONE
                this.progressCircle?.visibility = View.GONE
            }
            DownloadButtonState.DOWNLOADING -> {
                this.downloadButton?.visibility = View.GONE
                this.progressCircle?.progress = progress
                this.progressCircle?.visibility = View.VISIBLE
            }
            DownloadButtonState.DOWNLOADED -> {
                this.downloadButton?.setImageResource(R.drawable.ic_checkmark)
                newColor = ContextUtility.obtainStyledColorAttribute(context, R.attr.iconColorSecondary)
                this.downloadButton?.visibility = View.VISIBLE
                this.progressCircle?.visibility = View.GONE
            }
        }

        // The tint is applied in every state, even when the button is hidden. SRC_ATOP recolors
        // only the drawable's opaque pixels.
        this.downloadButton?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(newColor, BlendModeCompat.SRC_ATOP)
    }
}
