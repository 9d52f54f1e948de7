/*
 * Request for milestones within text ranges; resourceId and resourceVersion are required.
 */
package com.lansavio.mobileapi.models

data class GetMilestonesInRangeRequestDto(
    val resourceId: String,
    val resourceVersion: String,
    val textRanges: List<TextRangeDto>? = null,
    val language: String? = null,
)
