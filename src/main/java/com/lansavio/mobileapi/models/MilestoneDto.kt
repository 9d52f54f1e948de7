package com.lansavio.mobileapi.models

/**
 * Milestone.
 */
data class MilestoneDto(
    /**
     * Gets or sets the first index that applies to the milestone.
     */
    val indexedOffset: Int? = null,

    val label: String? = null,

    val headword: String? = null,

    val rawReference: String? = null,

    val headwordLanguage: String? = null,
)
