/*
 * Holds one recommended-reading entry with its title text, link kind and image as Jackson reads
 * and writes it, and each field is null when its JSON property is missing.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class RecommendedReadingItemDto @JsonCreator constructor(
    @JsonProperty("richTextTitle")
    val richTextTitle: String? = null,
    @JsonProperty("linkKind")
    val linkKind: RecommendedReadingLinkKind? = null,
    @JsonProperty("image")
    val image: ImageDto? = null,
)
