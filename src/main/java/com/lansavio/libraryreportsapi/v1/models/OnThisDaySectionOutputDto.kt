package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents the output of a single section
 */
data class OnThisDaySectionOutputDto @JsonCreator constructor(
    @JsonProperty("items")
    val items: List<DayOfYearArticleDto>? = null,
    @JsonProperty("next")
    val next: String? = null
)
