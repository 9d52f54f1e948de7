/*
 * Holds one list item, identified only by a nullable reference string.
 */
package com.lansavio.passagelistsapi.models

data class PassageListItemDto(
    val reference: String? = null
)
