package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * data model
 * @property text The text being autocompleted
 * @property language An optional language code specifying the language of the text
 * @property limit An optional limit for how many items should be autocompleted
 */
data class AutocompleteRequestDto @JsonCreator constructor(
    @JsonProperty("text") val text: String,
    @JsonProperty("language") val language: String? = null,
    @JsonProperty("limit") val limit: Int? = null,
)
