package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A Disambiguation Section.
 */
public data class DisambiguationSectionInputDto @JsonCreator constructor(
    @JsonProperty(value = "linkLimit", required = false) public val linkLimit: Int? = null,
    @JsonProperty(value = "next", required = false) public val next: String? = null
)
