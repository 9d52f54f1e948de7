/*
 * Response carrying the generated title as a nullable string.
 */
package com.lansavio.passagelistsapi.models

data class GenerateUniquePassageListTitleResponseDto(
    val newTitle: String? = null
)
