/*
 * Request holding an optional Int limit that stays null when no value is given.
 */
package com.lansavio.passagelistsapi.models

data class GetPassageListsRequestDto(
    val limit: Int? = null
)
