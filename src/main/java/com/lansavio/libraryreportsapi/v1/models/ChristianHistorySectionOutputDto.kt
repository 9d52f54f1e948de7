/*
 * Pairs a list of ChristianHistoryItemDto entries with a "next" string; absent JSON keys leave
 * either field null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ChristianHistorySectionOutputDto
@JsonCreator
constructor(
    @JsonProperty("items")
    val items: List<ChristianHistoryItemDto>? = null,
    @JsonProperty("next")
    val next: String? = null,
)
