/*
 * Reads journals-section request input from JSON: limit, linkLimit and next, each left null when
 * its key is missing.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class JournalsSectionInputDto @JsonCreator constructor(
    @JsonProperty("limit") val limit: Int? = null,
    @JsonProperty("linkLimit") val linkLimit: Int? = null,
    @JsonProperty("next") val next: String? = null,
)
