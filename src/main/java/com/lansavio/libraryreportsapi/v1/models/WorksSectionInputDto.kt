/*
 * Jackson-constructed value holding an optional limit, next string and citation format string;
 * keys absent from the JSON leave their field null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class WorksSectionInputDto @JsonCreator constructor(
    @param:JsonProperty("limit") val limit: Int? = null,
    @param:JsonProperty("next") val next: String? = null,
    @param:JsonProperty("citationFormat") val citationFormat: String? = null,
)
