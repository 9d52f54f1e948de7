/*
 * Returns a list of reading items together with a next value, and since both are nullable, an
 * absent list reads as null, not as an empty list.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class RecommendedReadingSectionOutputDto @JsonCreator constructor(
    @JsonProperty("items")
    val items: List<RecommendedReadingItemDto>? = null,
    @JsonProperty("next")
    val next: String? = null,
)
