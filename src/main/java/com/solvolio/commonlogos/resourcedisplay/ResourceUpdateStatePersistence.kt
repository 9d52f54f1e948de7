package com.solvolio.commonlogos.resourcedisplay

import android.content.Context
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility

/**
 * Persist the [ResourceNotificationResponse]s used to determine how/when to display an update
 * message to the user for a specific resource that has an update available.
 */
object ResourceUpdateStatePersistence {
    private const val SHARED_PREFS_FILE = "com.solvolio.commonlogos.resourcedisplay.NotificationState"
    private const val RESOURCE_UPDATE_NOTIFICATION_STATE = "RESOURCE_UPDATE_NOTIFICATION_STATE"

    fun getResponses(): List<ResourceNotificationResponse> {
        // Missing preferences, a missing key or unparsable JSON all give an empty list rather than
        // null.
        return getSharedPreferences()?.getString(RESOURCE_UPDATE_NOTIFICATION_STATE, null)
                ?.let { JsonUtility.fromJson(it, ResourceNotificationResponses::class.java)?.responseList ?: listOf() }
                ?: listOf()
    }

    private fun getSharedPreferences() =
            ApplicationUtility.getApplicationContext().getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE)

    /**
     * apply() writes asynchronously, so a read right after saving may still see the old value on
     * disk.
     */
    fun saveResponses(responses: List<ResourceNotificationResponse>) {
        getSharedPreferences().edit().putString(
                RESOURCE_UPDATE_NOTIFICATION_STATE, JsonUtility.toJson(ResourceNotificationResponses(responses))).apply()
    }
}
