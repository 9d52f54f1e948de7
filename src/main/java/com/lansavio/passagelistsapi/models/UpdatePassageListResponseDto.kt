/*
 * Wraps one passage list, which is null unless given.
 */
package com.lansavio.passagelistsapi.models

data class UpdatePassageListResponseDto(
    val passageList: PassageListDto? = null
)
