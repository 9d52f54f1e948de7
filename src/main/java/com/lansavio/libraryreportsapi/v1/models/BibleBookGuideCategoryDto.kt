package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * data model
 * A category for bible book guide content
 * @property title The category title
 * @property items The subcategories
 */
data class BibleBookGuideCategoryDto @JsonCreator constructor(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("items") val items: List<BibleBookGuideSubcategoryDto>? = null,
)
