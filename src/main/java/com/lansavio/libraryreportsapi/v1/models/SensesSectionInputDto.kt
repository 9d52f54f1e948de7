package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents input for a senses section
 *
 * @property limit The maximum amount of items that can be returned
 * @property next The token to enable paging
 */
data class SensesSectionInputDto @JsonCreator constructor(
    @JsonProperty("limit")
    val limit: Int? = null,

    @JsonProperty("next")
    val next: String? = null
)
