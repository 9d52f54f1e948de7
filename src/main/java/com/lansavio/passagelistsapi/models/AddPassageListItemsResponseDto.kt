/*
 * Response for adding items, holding one string field with a default, so it can be constructed
 * without arguments.
 */
package com.lansavio.passagelistsapi.models

data class AddPassageListItemsResponseDto(
    val placeholder: String = ""
)
