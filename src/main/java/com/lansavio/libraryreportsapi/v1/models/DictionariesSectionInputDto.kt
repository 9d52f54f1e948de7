package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A Dictionaries Section.
 */
public data class DictionariesSectionInputDto @JsonCreator constructor(
    @JsonProperty(value = "limit", required = false) public val limit: Int? = null,
    @JsonProperty(value = "next", required = false) public val next: String? = null
)
