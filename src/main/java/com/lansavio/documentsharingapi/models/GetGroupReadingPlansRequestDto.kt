/*
 * Query options for getGroupReadingPlans; unset fields are sent as JSON nulls under Jackson
 * defaults.
 */
package com.lansavio.documentsharingapi.models

data class GetGroupReadingPlansRequestDto(
    val offset: Int? = null,
    val limit: Int? = null,
    val sortOrder: SortOrder? = null,
    val sortDirection: SortDirection? = null,
    val filter: String? = null,
    val culture: String? = null,
    val showDownloaded: Boolean? = null
)
