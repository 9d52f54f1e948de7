/*
 * Carries a list id, title and resource ids, all defaulting to null.
 */
package com.lansavio.passagelistsapi.models

data class UpdatePassageListRequestDto(
    val id: String? = null,
    val title: String? = null,
    val resourceIds: List<String>? = null
)
