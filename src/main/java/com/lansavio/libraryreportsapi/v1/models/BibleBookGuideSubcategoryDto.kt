package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * data model
 * A subcategory for bible book guide content
 * @property title The subcategory title
 * @property items The links
 * @property next The next page token
 */
data class BibleBookGuideSubcategoryDto @JsonCreator constructor(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("items") val items: List<LinkDto>? = null,
    @JsonProperty("next") val next: String? = null,
)
