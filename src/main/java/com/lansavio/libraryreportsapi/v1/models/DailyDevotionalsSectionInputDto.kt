package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A Daily Devotionals Section.
 */
public data class DailyDevotionalsSectionInputDto @JsonCreator constructor(
    @JsonProperty(value = "limit", required = false) public val limit: Int? = null,
    @JsonProperty(value = "next", required = false) public val next: String? = null
)
