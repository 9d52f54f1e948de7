/*
 * Holds a user's response to a resource notification and its time.
 */
package com.solvolio.commonlogos.resourcedisplay

data class ResourceNotificationResponse(
    val resourceId: String,
    val version: String,
    val response: UserResponse,
    val responseTime: Long
)
