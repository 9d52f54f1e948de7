package com.solvolio.commonlogos.resourcedisplay

/**
 * A simple wrapper object that makes ResourceNotificationResponse objects easy to serialize
 * as JSON.
 */
data class ResourceNotificationResponses(val responseList: List<ResourceNotificationResponse>)
