package com.solvolio.commonlogos.resourcedownload

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import com.solvolio.commonlogos.R
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ExternalStorageSizeUtility

/**
 * This class returns AlertDialog.Builder objects that warn users about an impending download that
 * might be unexpected to the user. Download warnings include messages related to:
 *
 *  - large downloads over cellular connections
 *  - downloading large media
 *  - downloading more than one resource
 *  - uninstalling resources
 */
object DownloadDialogFactory {
    /**
     * A null onNegative still shows the No button, which just closes the dialog.
     */
    fun getCancelDialog(context: Context, onPositive: DialogInterface.OnClickListener, onNegative: DialogInterface.OnClickListener?): AlertDialog {
        return AlertDialog.Builder(context).apply {
            setMessage(R.string.download_cancel_confirm_message).setCancelable(true)
            setPositiveButton(R.string.dialog_yes_button_caption, onPositive)
            setNegativeButton(R.string.dialog_no_button_caption, onNegative)
        }.create()
    }

    /**
     * Only the first matching warning is returned, in the order: no connection, no space,
     * cellular, large media; null means download without warning.
     */
    fun getDownloadWarningDialogBuilder(
            context: Context,
            resourceId: String,
            doDownload: DialogInterface.OnClickListener,
            hasBaggage: Boolean,
            baggageSizeBytes: Long): AlertDialog.Builder? {
        // This method warns if any of the following apply
        // 1. There is no connection
        // 2. There is not enough free space for the baggage
        // 3. Downloading a large baggage on a cellular connection
        // 4. Downloading a large media baggage
        if (resourceId.isEmpty()) {
            // An empty resource id gives no warning at all, even with no connection.
            return null
        }

        val isConnected = ConnectivityUtility.isConnected(context)
        val onCellularConnection = ConnectivityUtility.isConnectedButNotWifi(context)
        // 150 MB = 157,286,400 bytes. A size of 0 is treated as unknown and counts as too large.
        val willTakeTooLong = hasBaggage && (baggageSizeBytes > 150 * 1024 * 1024 || baggageSizeBytes == 0L)
        // 1 GB = 1,073,741,824 bytes, which still fits in Int; a larger constant would need a Long
        // literal.
        val isLargeMedia = hasBaggage && (baggageSizeBytes > 1024 * 1024 * 1024 || baggageSizeBytes == 0L)

        // Warn if the baggage would leave less than 500 MB of free space.
        val freeSpaceLeft = ExternalStorageSizeUtility.getAvailableBytesLong() - 500 * 1024 * 1024
        // Without baggage the space check never warns, whatever the size argument is.
        val notEnoughSpaceDownloading = hasBaggage && baggageSizeBytes > freeSpaceLeft

        // Check for no connection
        if (!isConnected) {
            return DownloadDialogFactory.getNoConnectionDialogBuilder(context)
        } else {
            // Check for not enough space
            if (notEnoughSpaceDownloading) {
                return DownloadDialogFactory.getNotEnoughSpaceDialogBuilder(context)
            } else if (onCellularConnection && willTakeTooLong) {
                // Check for long download on cellular network
                return DownloadDialogFactory.getCellularDownloadDialogBuilder(context, doDownload)
            } else if (isLargeMedia) {
                return DownloadDialogFactory.getLargeMediaDownloadDialogBuilder(context, doDownload)
            }
        }
        return null
    }

    /**
     * A list with fewer than two ids gets no warning here; callers should use the single-resource
     * overload for one id.
     */
    fun getDownloadWarningDialogBuilder(
            context: Context,
            resourceIds: List<String>,
            doDownload: DialogInterface.OnClickListener,
            hasBaggage: Boolean,
            baggageSizeBytes: Long): AlertDialog.Builder? {
        // This method warns if
        // 1. there is no connection
        // 2. there is not enough free space for the baggage
        // 3. on cellular connection
        // 4. downloading more than 100 items
        // 5. downloading with baggage
        if (resourceIds.size < 2) {
            return null
        }
        val resourceCount = resourceIds.size
        val connectedButNotWifi = ConnectivityUtility.isConnectedButNotWifi(context)
        val isConnected = ConnectivityUtility.isConnected(context)
        // Both flags require a connection, though the no-connection branch is already checked
        // first.
        val isLargeCount = isConnected && resourceCount > 100
        val hasMediaBaggage = isConnected && hasBaggage

        // Warn if the baggage would leave less than 500 MB of free space.
        val freeSpaceLeft = ExternalStorageSizeUtility.getAvailableBytesLong() - 500 * 1024 * 1024
        val notEnoughSpaceDownloading = hasBaggage && baggageSizeBytes > freeSpaceLeft

        // Order matters: any cellular connection warns before the count and media checks, so those
        // apply only on WiFi.
        if (!isConnected) {
            // Check for no connection
            return DownloadDialogFactory.getNoConnectionDialogBuilder(context)
        } else if (notEnoughSpaceDownloading) {
            return DownloadDialogFactory.getNotEnoughSpaceDialogBuilder(context)
        } else if (connectedButNotWifi) {
            // Check for download on cellular network
            return DownloadDialogFactory.getCellularDownloadDialogBuilder(context, doDownload)
        } else if (isLargeCount) {
            return DownloadDialogFactory.getMultiResourceLargeCountDialogBuilder(context, doDownload)
        } else if (hasMediaBaggage) {
            return DownloadDialogFactory.getMultiResourceWithMediaDownloadDialogBuilder(context, doDownload)
        }
        return null
    }

    /**
     * The negative button is null, so No just closes the dialog without a callback.
     */
    fun getRemoveWarningDialogBuilder(context: Context, doDownload: DialogInterface.OnClickListener): AlertDialog.Builder {
        return AlertDialog.Builder(context)
                .setMessage(R.string.resource_info_uninstall_confirm)
                .setPositiveButton(R.string.dialog_yes_button_caption, doDownload)
                .setNegativeButton(R.string.dialog_no_button_caption, null)
    }

    private fun getCellularDownloadDialogBuilder(context: Context, doDownload: DialogInterface.OnClickListener): AlertDialog.Builder {
        return AlertDialog.Builder(context)
                .setTitle(R.string.download_on_cellular_data_warning)
                .setMessage(R.string.download_on_cellular_data_warning_description)
                .setPositiveButton(R.string.download, doDownload)
                .setNegativeButton(R.string.cancel, null)
    }

    private fun getLargeMediaDownloadDialogBuilder(context: Context, doDownload: DialogInterface.OnClickListener): AlertDialog.Builder {
        // The format argument 1 is passed into the title string resource.
        return AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.download_filesize_warning_title, 1))
                .setMessage(context.getString(R.string.download_filesize_warning_message))
                .setPositiveButton(R.string.download, doDownload)
                .setNegativeButton(R.string.cancel, null)
    }

    private fun getMultiResourceLargeCountDialogBuilder(context: Context, doDownload: DialogInterface.OnClickListener): AlertDialog.Builder {
        return AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.download_multiple_resources_title))
                .setMessage(context.getString(R.string.download_multiple_resources_message))
                .setPositiveButton(R.string.download, doDownload)
                .setNegativeButton(R.string.cancel, null)
    }

    private fun getMultiResourceWithMediaDownloadDialogBuilder(context: Context, doDownload: DialogInterface.OnClickListener): AlertDialog.Builder {
        return AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.download_multiple_resources_title))
                .setMessage(context.getString(R.string.download_multiple_resources_with_media_message))
                .setPositiveButton(R.string.download, doDownload)
                .setNegativeButton(R.string.cancel, null)
    }

    private fun getNoConnectionDialogBuilder(context: Context): AlertDialog.Builder {
        return AlertDialog.Builder(context)
                .setTitle(R.string.download_no_connection_title)
                .setMessage(R.string.download_no_connection_message)
                .setPositiveButton(R.string.settings) { _, _ ->
                    val intent = Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
                    (context as Activity).startActivityForResult(intent, 0)
                }
                .setNegativeButton(R.string.cancel, null)
    }

    /**
     * No download callback here; the only button just closes the dialog.
     */
    private fun getNotEnoughSpaceDialogBuilder(context: Context): AlertDialog.Builder {
        return AlertDialog.Builder(context)
                .setTitle(R.string.download_not_enough_space_title)
                .setMessage(R.string.download_not_enough_space_message)
                .setPositiveButton(R.string.ok, null)
    }
}
