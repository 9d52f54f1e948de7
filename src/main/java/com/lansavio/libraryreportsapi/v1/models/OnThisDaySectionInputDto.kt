package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents the input for a single section
 */
data class OnThisDaySectionInputDto @JsonCreator constructor(
    @JsonProperty("limit")
    val limit: Int? = null,
    @JsonProperty("next")
    val next: String? = null
)
