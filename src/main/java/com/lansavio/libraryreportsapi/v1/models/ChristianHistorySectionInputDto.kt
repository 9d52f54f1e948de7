/*
 * Carries a request's "limit" and "next" values from JSON; either key may be missing and then
 * stays null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ChristianHistorySectionInputDto
@JsonCreator
constructor(
    @JsonProperty("limit")
    val limit: Int? = null,
    @JsonProperty("next")
    val next: String? = null,
)
