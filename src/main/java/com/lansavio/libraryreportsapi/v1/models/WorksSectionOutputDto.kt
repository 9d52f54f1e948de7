/*
 * Pairs an optional list of CitationDto entries with a next string, both filled by Jackson through
 * the annotated constructor.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class WorksSectionOutputDto @JsonCreator constructor(
    @param:JsonProperty("items") val items: List<CitationDto>? = null,
    @param:JsonProperty("next") val next: String? = null,
)
