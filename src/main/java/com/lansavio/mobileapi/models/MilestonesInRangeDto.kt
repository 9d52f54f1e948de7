package com.lansavio.mobileapi.models

/**
 * Milestones within an indexed range.
 */
data class MilestonesInRangeDto(
    val milestones: List<MilestoneDto>? = null,

    /**
     * Gets or sets the start index of the range.
     */
    val indexedOffset: Int? = null,

    /**
     * Gets or sets the length of the range.
     */
    val indexedLength: Int? = null,
)
