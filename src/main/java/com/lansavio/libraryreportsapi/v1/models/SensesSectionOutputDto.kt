package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents the senses section output
 *
 * @property items The list of senses
 * @property next The token to pass in for the next page of senses
 */
data class SensesSectionOutputDto @JsonCreator constructor(
    @JsonProperty("items")
    val items: List<SenseInfoDto>? = null,

    @JsonProperty("next")
    val next: String? = null
)
