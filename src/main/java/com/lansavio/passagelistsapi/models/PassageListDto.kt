/*
 * Holds one passage list and its titled item groups; every field is nullable and defaults to null.
 */
package com.lansavio.passagelistsapi.models

data class PassageListDto(
    val id: String? = null,
    val title: String? = null,
    val resourceIds: List<String>? = null,
    val groups: List<PassageListItemsGroupDto>? = null,
    val passageCount: Int? = null,
    val lastModified: String? = null
)
