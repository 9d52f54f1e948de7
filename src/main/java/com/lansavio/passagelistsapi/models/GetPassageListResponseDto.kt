/*
 * Response wrapping a single PassageListDto, which may be null.
 */
package com.lansavio.passagelistsapi.models

data class GetPassageListResponseDto(
    val passageList: PassageListDto? = null
)
