/*
 * Jackson binds a section request's limit and next here; an omitted key leaves that value null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class BookstoreSectionInputDto @JsonCreator constructor(
    @param:JsonProperty("limit")
    val limit: Int? = null,
    @param:JsonProperty("next")
    val next: String? = null,
)
