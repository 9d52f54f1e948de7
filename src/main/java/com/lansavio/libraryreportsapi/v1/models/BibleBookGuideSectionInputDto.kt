package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * data model
 * Section input paging and linking settings
 * @property linkLimit The limit of links per subcategory
 * @property next The next page token
 */
data class BibleBookGuideSectionInputDto @JsonCreator constructor(
    @JsonProperty("linkLimit") val linkLimit: Int? = null,
    @JsonProperty("next") val next: String? = null,
)
