package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * data model
 * Section bible book guide information
 * @property items The categories
 */
data class BibleBookGuideSectionOutputDto @JsonCreator constructor(
    @JsonProperty("items") val items: List<BibleBookGuideCategoryDto>? = null,
)
