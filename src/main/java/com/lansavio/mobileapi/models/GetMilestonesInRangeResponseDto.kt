/*
 * Response holding milestone ranges; the list defaults to null.
 */
package com.lansavio.mobileapi.models

data class GetMilestonesInRangeResponseDto(
    val milestoneRanges: List<MilestonesInRangeDto>? = null,
)
