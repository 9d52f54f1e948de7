package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Authors section input
 */
data class AuthorsSectionInputDto @JsonCreator constructor(
    @JsonProperty("limit")
    val limit: Int? = null,
    @JsonProperty("next")
    val next: String? = null
)
