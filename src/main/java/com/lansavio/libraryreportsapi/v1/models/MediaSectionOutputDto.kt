package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents the output of a single media section
 */
data class MediaSectionOutputDto @JsonCreator constructor(
    @JsonProperty("title")
    val title: String? = null,
    @JsonProperty("items")
    val items: List<MediaItemDto?>? = null,
    @JsonProperty("searchReferences")
    val searchReferences: List<ReferenceDto?>? = null,
    @JsonProperty("searchQuery")
    val searchQuery: String? = null,
    @JsonProperty("mediaSearchQuery")
    val mediaSearchQuery: String? = null
)
