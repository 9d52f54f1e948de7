/*
 * Binds the downloading-status strip of a library layout to a download presenter. The constructor
 * looks up the count text, cancel button, progress bar and the group wrapping them under the given
 * parent view. updateCancelDownloadStatus shows or hides the whole group and, when it is shown,
 * fills in the count and progress. setPresenter must be called before the cancel button forwards
 * taps to cancelDownloads.
 */
package com.solvolio.commonlogos.library.resources.view

import android.content.res.Resources
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.library.resources.presenter.DownloadsStatus
import com.solvolio.commonlogos.library.resources.presenter.ICancelDownloadStatusView
import com.solvolio.commonlogos.library.resources.presenter.ResourceDownloadPresenter
import com.solvolio.utility.android.ApplicationUtility

class CancelDownloadStatusView(parent: View) : ICancelDownloadStatusView {
    /**
     * Strings come from the application context's resources rather than the parent view's context.
     */
    private val resources: Resources = ApplicationUtility.getApplicationContext().resources
    private val downloadingResourceCount: TextView = parent.findViewById(R.id.downloading_resource_count)
    private val cancel: TextView = parent.findViewById(R.id.downloading_cancel)
    private val progress: ProgressBar = parent.findViewById(R.id.downloading_progress_bar)
    private val groupOfAll: Group = parent.findViewById(R.id.downloading_group)

    override fun updateCancelDownloadStatus(status: DownloadsStatus) {
        groupOfAll.visibility = if (status.show) View.VISIBLE else View.GONE
        // When hidden, the count and progress keep their previous values until the next shown
        // status.
        if (status.show) {
            downloadingResourceCount.text =
                resources.getString(R.string.library_downloading_count, status.totalDownloads)

            progress.max = 100
            // fractionDone is scaled to a 0–100 percentage and truncated, e.g. 0.456 becomes 45.
            progress.progress = (status.fractionDone * 100).toInt()
        }
    }

    override fun setPresenter(resourceDownloadPresenter: ResourceDownloadPresenter) {
        cancel.setOnClickListener { resourceDownloadPresenter.cancelDownloads() }
    }
}
