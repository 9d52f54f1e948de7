/*
 * Groups list items under a title; both fields default to null.
 */
package com.lansavio.passagelistsapi.models

data class PassageListItemsGroupDto(
    val title: String? = null,
    val items: List<PassageListItemDto>? = null
)
