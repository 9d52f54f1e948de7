/*
 * Callbacks for per-resource download completion and progress; the baggage-state callback has an
 * empty default implementation.
 */
package com.solvolio.commonlogos.resourcedownload

import com.solvolio.digitallibrary.ResourceBaggageInfo

interface IDownloadListener {
    fun onDownloadComplete(resourceId: String, cancelledOrRemoved: Boolean)
    fun onProgressUpdate(resourceId: String, progress: Float)
    fun onBaggageDownloadStateChange(resourceId: String, baggageInfo: ResourceBaggageInfo) {}
}
