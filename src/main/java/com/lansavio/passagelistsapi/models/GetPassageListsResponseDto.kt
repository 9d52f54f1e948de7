/*
 * Response holding a nullable list of PassageListDto entries.
 */
package com.lansavio.passagelistsapi.models

data class GetPassageListsResponseDto(
    val passageLists: List<PassageListDto>? = null
)
