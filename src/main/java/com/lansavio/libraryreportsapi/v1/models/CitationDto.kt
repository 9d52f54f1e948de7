/*
 * Maps "richText" and "isLocked" from JSON; a missing flag stays null rather than false.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class CitationDto
@JsonCreator
constructor(
    @JsonProperty("richText")
    val richText: String? = null,
    @JsonProperty("isLocked")
    val isLocked: Boolean? = null,
)
