/*
 * Calls a resource info screen takes to reflect a download: button state from the presenter's
 * DownloadStatus, a download dialog with baggage size, and a progress indicator.
 */
package com.solvolio.commonlogos.resourceinfo.viewinterface

import com.solvolio.commonlogos.resourceinfo.presenter.ResourceInfoPresenter

interface IResourceInfoView {
    fun updateDownloadButton(state: ResourceInfoPresenter.DownloadStatus)
    fun showDownloadDialog(resourceId: String, hasBaggage: Boolean, baggageSizeBytes: Long)
    fun setDownloadProgressVisibility(isVisible: Boolean)
    fun setDownloadProgress(progress: Int)
}
