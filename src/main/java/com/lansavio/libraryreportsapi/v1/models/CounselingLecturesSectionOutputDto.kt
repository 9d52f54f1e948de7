/*
 * Pairs a list of ArticleItemGroupDto entries with a "next" string; absent JSON keys leave either
 * field null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class CounselingLecturesSectionOutputDto
@JsonCreator
constructor(
    @JsonProperty("items")
    val items: List<ArticleItemGroupDto>? = null,
    @JsonProperty("next")
    val next: String? = null,
)
