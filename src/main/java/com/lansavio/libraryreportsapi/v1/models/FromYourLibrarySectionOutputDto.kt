/*
 * Maps a JSON object's items list of resource entries and its next string.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A missing key leaves that field null.
 */
data class FromYourLibrarySectionOutputDto @JsonCreator constructor(
        @JsonProperty("items")
        val items: List<ResourceInfoDto>? = null,

        @JsonProperty("next")
        val next: String? = null
)
