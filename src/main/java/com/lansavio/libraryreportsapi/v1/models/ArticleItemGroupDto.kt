package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Article section item group
 */
data class ArticleItemGroupDto @JsonCreator constructor(
    @JsonProperty("title")
    val title: String? = null,
    @JsonProperty("image")
    val image: ImageDto? = null,
    @JsonProperty("resource")
    val resource: ResourceInfoDto? = null,
    @JsonProperty("items")
    val items: List<ArticleItemDto>? = null,
    @JsonProperty("next")
    val next: String? = null,
    @JsonProperty("total")
    val total: Int? = null
)
