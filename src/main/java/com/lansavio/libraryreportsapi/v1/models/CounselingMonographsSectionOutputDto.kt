package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Counseling monographs section output.
 */
public data class CounselingMonographsSectionOutputDto @JsonCreator constructor(
    @param:JsonProperty("items") val items: List<ArticleItemGroupDto>? = null,
    @param:JsonProperty("next") val next: String? = null,
)
