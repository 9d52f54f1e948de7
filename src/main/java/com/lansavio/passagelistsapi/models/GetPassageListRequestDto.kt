/*
 * Request for one passage list by id, with an optional SortOrder; both default to null.
 */
package com.lansavio.passagelistsapi.models

data class GetPassageListRequestDto(
    val id: String? = null,
    val sortOrder: SortOrder? = null
)
