package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Authors section output
 */
data class AuthorsSectionOutputDto @JsonCreator constructor(
    @JsonProperty("items")
    val items: List<AuthorInfoDto>? = null,
    @JsonProperty("next")
    val next: String? = null
)
