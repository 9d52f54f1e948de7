/*
 * Request carrying a proposed title and a passage list id, both nullable and defaulting to null.
 */
package com.lansavio.passagelistsapi.models

data class GenerateUniquePassageListTitleRequestDto(
    val proposedTitle: String? = null,
    val passageListId: String? = null
)
