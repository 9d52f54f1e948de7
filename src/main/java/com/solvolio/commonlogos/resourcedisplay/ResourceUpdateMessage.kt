package com.solvolio.commonlogos.resourcedisplay

import android.content.Context
import android.text.format.DateUtils
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.SyncedResourceDownloadUtility
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ApplicationUtility
import java.util.Date

/**
 * This class provides a way to check for a resource that has an update available and present an
 * update message to the user.
 */
object ResourceUpdateMessage {
    /**
     * Only these three fields are requested; the checks below read nothing else from the resource
     * info.
     */
    private val RESOURCE_FIELDS = ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.VERSION, ResourceField.DOWNLOAD_STATE)

    // Map user responses, initialized from persistent storage, to the corresponding resource.
    private val responsesByResourceId =
            ResourceUpdateStatePersistence.getResponses().associateBy { it.resourceId }.toMutableMap()

    /**
     * Check whether a resource needs an update and, if so, show a dialog asking if the user
     * wants to update now or defer updating until later.
     */
    fun checkForUpdate(resourceId: String, context: Context) {

        // Only allow resources to be updated if we're connected to a network AND it is NOT via WiFi.
        if (!connectedButNotWifi()) return

        // A null result means the catalog has no info for this resource, so no dialog is shown.
        LogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)?.let { resourceInfo ->
            if (updateAvailable(resourceInfo) && shouldDisplayMessage(resourceInfo)) {
                // Each button stores the user's choice for the current version before acting, so
                // the next check can honor it.
                AlertDialog.Builder(context)
                        .setTitle(R.string.resource_update_title)
                        .setMessage(R.string.resource_update_message)
                        .setNegativeButton(R.string.resource_update_do_not) { _, _ -> dontUpdate(resourceInfo) }
                        .setNeutralButton(R.string.resource_update_later) { _, _ -> remindMeLater(resourceInfo) }
                        .setPositiveButton(R.string.resource_update_now) { _, _ -> updateNow(resourceInfo) }
                        .show()
            }
        }
    }

    /**
     * Uses the application context, so the result does not depend on the context passed to
     * checkForUpdate.
     */
    private fun connectedButNotWifi(): Boolean {
        val applicationContext = ApplicationUtility.getApplicationContext()
        return ConnectivityUtility.isConnectedButNotWifi(applicationContext)
    }

    private fun updateAvailable(resourceInfo: IResourceInfo): Boolean {
        return DownloadState.NEW_VERSION_AVAILABLE == resourceInfo.downloadState
    }

    /**
     * Shows the message when there is no stored response, or when the stored response was for a
     * different version.
     */
    private fun shouldDisplayMessage(resourceInfo: IResourceInfo): Boolean {
        val latestResponse = responsesByResourceId[resourceInfo.resourceId] ?: return true

        // Determine if we must display the message again because there is a newer version to be downloaded.
        if (latestResponse.version != resourceInfo.version) return true

        // The when is exhaustive over UserResponse, so adding a new response value requires a
        // branch here.
        return when (latestResponse.response) {
            UserResponse.LATER, UserResponse.UPDATE -> {
                // 2 * DAY_IN_MILLIS = 172,800,000 ms.
                val millisInSomeTimeFromScheduledRemindUpdated = 2 * DateUtils.DAY_IN_MILLIS  // Two days in milliseconds
                val timeForNotification = latestResponse.responseTime + millisInSomeTimeFromScheduledRemindUpdated
                // Example: a LATER response at time T is shown again only once the clock passes T
                // + 172,800,000 ms.
                timeForNotification < Date().time
            }
            // A refusal holds only for the stored version; a newer version is caught by the
            // version check above.
            UserResponse.DONT_UPDATE -> false
        }
    }

    private fun updateNow(resourceInfo: IResourceInfo) {
        Log.d("ResourceUpdateMessage", "Update resource now " + resourceInfo.resourceId)
        // The response is saved before the download starts, so a failed start still counts as
        // UPDATE for two days.
        saveResponse(ResourceNotificationResponse(resourceInfo.resourceId, resourceInfo.version, UserResponse.UPDATE, Date().time))
        SyncedResourceDownloadUtility.startUserDownload(resourceInfo.resourceId)
    }

    private fun dontUpdate(resourceInfo: IResourceInfo) {
        Log.d("ResourceUpdateMessage", "Do not update resource " + resourceInfo.resourceId)
        saveResponse(ResourceNotificationResponse(resourceInfo.resourceId, resourceInfo.version, UserResponse.DONT_UPDATE, Date().time))
    }

    private fun remindMeLater(resourceInfo: IResourceInfo) {
        Log.d("ResourceUpdateMessage", "Remind me later to update resource " + resourceInfo.resourceId)
        saveResponse(ResourceNotificationResponse(resourceInfo.resourceId, resourceInfo.version, UserResponse.LATER, Date().time))
    }

    /**
     * Writes the whole map each time, keeping one latest response per resource in storage.
     */
    private fun saveResponse(response: ResourceNotificationResponse) {
        responsesByResourceId[response.resourceId] = response
        ResourceUpdateStatePersistence.saveResponses(responsesByResourceId.values.toList())
    }
}
