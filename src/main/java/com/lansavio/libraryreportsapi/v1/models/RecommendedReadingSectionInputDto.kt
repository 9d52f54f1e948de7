/*
 * Carries the language, limit and next values of a section request, and any omitted JSON property
 * leaves its field null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class RecommendedReadingSectionInputDto @JsonCreator constructor(
    @JsonProperty("language")
    val language: String? = null,
    @JsonProperty("limit")
    val limit: Int? = null,
    @JsonProperty("next")
    val next: String? = null,
)
