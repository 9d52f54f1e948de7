package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * data model
 * The autocomplete response
 * @property items The autocompleted items
 */
data class AutocompleteResponseDto @JsonCreator constructor(
    @JsonProperty("items") val items: List<AutocompleteItemDto>,
)
