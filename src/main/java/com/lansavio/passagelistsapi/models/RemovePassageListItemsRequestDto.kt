/*
 * Names a list by id and the item references to remove.
 */
package com.lansavio.passagelistsapi.models

data class RemovePassageListItemsRequestDto(
    val id: String? = null,
    val references: List<String>? = null
)
