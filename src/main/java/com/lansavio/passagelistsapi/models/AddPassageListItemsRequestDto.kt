/*
 * Request body pairing a passage list id with PassageListItemDto entries; both default to null, so
 * it can be built with no arguments.
 */
package com.lansavio.passagelistsapi.models

data class AddPassageListItemsRequestDto(
    val id: String? = null,
    val items: List<PassageListItemDto>? = null
)
