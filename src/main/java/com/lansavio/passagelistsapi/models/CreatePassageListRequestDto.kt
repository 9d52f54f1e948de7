/*
 * Request holding a title, resource ids and PassageListItemsGroupDto groups; every field is
 * nullable and defaults to null.
 */
package com.lansavio.passagelistsapi.models

data class CreatePassageListRequestDto(
    val title: String? = null,
    val resourceIds: List<String>? = null,
    val items: List<PassageListItemsGroupDto>? = null
)
