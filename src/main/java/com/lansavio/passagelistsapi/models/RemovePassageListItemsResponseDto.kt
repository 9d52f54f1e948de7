/*
 * Response body with one placeholder field that has a default value.
 */
package com.lansavio.passagelistsapi.models

data class RemovePassageListItemsResponseDto(
    val placeholder: String = ""
)
