/*
 * DownloadProgressManager calls these with progress already scaled by 10000.
 */
package com.solvolio.commonlogos.resourcedownload

interface IResourceDownloadProgressReceiver {
    fun update(resourceId: String, progress: Float)
    fun onComplete(resourceId: String, success: Boolean)
}
