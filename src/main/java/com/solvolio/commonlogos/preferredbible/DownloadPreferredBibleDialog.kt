/*
 * Asks the user whether to download a Bible version, and starts the download if they agree. One
 * listener serves both buttons and branches on the button id. The positive button passes
 * resourceId to SyncedResourceDownloadUtility.startUserDownload, and any other button cancels the
 * dialog. versionTitle fills the format argument of both the title and the message.
 */
package com.solvolio.commonlogos.preferredbible

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.SyncedResourceDownloadUtility

class DownloadPreferredBibleDialog {

    companion object {

        @JvmStatic
        fun createDialog(appContext: Context, versionTitle: String?, resourceId: String?) {
            val clickListener = DialogInterface.OnClickListener { dialogInterface: DialogInterface, i: Int ->
                when (i) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        SyncedResourceDownloadUtility.startUserDownload(resourceId)
                    }
                    else -> {
                        dialogInterface.cancel()
                    }
                }
            }

            val downloadDialog = AlertDialog.Builder(appContext)
                .setIcon(R.drawable.download_button_selector)
                .setTitle(appContext.getString(R.string.download_resource, versionTitle))
                .setMessage(appContext.getString(R.string.preferred_bible_download_prompt, versionTitle))
                .create()
            // The buttons are attached to the created AlertDialog rather than the builder, and
            // they have to be set before show() is called.
            downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, appContext.getString(R.string.download), clickListener)
            downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, appContext.getString(R.string.cancel), clickListener)
            downloadDialog.show()
        }
    }
}
