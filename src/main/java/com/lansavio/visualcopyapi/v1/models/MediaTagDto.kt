/*
 * Wraps one optional text value, used as a tag on a media item.
 */
package com.lansavio.visualcopyapi.v1.models

data class MediaTagDto(
    val text: String? = null
)
