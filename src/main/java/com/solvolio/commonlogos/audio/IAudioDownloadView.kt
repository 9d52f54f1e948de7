/*
 * Callbacks a view implements to show an audio resource's download button, progress and
 * confirmation dialogs.
 */
package com.solvolio.commonlogos.audio

interface IAudioDownloadView {
    fun setDownloadButtonVisible(visible: Boolean)
    fun setDownloadProgressMax(max: Float)
    fun setDownloadProgress(progress: Float)

    fun showDownloadDialog(resourceId: String, hasBaggage: Boolean, baggageSizeBytes: Long)
    fun showCancelDialog(resourceId: String)
}
