package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A single autocomplete item.
 */
data class AutocompleteItemDto @JsonCreator constructor(
    @JsonProperty("reportKey")
    val reportKey: ReportKeyDto,
    @JsonProperty("title")
    val title: String,
    @JsonProperty("icon")
    val icon: ReportIconKind,
    @JsonProperty("subtitles")
    val subtitles: List<String>,
    @JsonProperty("score")
    val score: Double
)
