/*
 * View that takes a ResourceDownloadPresenter and shows DownloadsStatus updates for cancelling
 * downloads.
 */
package com.solvolio.commonlogos.library.resources.presenter

interface ICancelDownloadStatusView {
    fun setPresenter(resourceDownloadPresenter: ResourceDownloadPresenter)
    fun updateCancelDownloadStatus(status: DownloadsStatus)
}
