/*
 * Holds a section's product list and next string; a missing key yields null, not an empty list.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class BookstoreSectionOutputDto @JsonCreator constructor(
    @param:JsonProperty("items")
    val items: List<BookstoreProductDto>? = null,
    @param:JsonProperty("next")
    val next: String? = null,
)
