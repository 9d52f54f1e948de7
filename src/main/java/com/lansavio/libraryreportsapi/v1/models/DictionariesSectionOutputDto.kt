package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A Dictionaries Section.
 */
public data class DictionariesSectionOutputDto @JsonCreator constructor(
    @JsonProperty(value = "items", required = false) public val items: List<ArticleItemGroupDto>? = null,
    @JsonProperty(value = "next", required = false) public val next: String? = null
)
