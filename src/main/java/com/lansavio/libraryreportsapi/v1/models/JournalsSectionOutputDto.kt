/*
 * Carries journals-section output as JSON: a list of link groups and a next string, both nullable.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class JournalsSectionOutputDto @JsonCreator constructor(
    @JsonProperty("items") val items: List<LinkGroupDto>? = null,
    @JsonProperty("next") val next: String? = null,
)
