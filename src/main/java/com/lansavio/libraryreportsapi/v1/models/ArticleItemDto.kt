package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Article section item
 */
data class ArticleItemDto @JsonCreator constructor(
    @JsonProperty("articleLink")
    val articleLink: LinkDto? = null,
    @JsonProperty("author")
    val author: String? = null
)
