/*
 * Input to a saints section: an optional integer limit and an optional next string, both null by
 * default.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

@Suppress("unused")
data class SaintsSectionInputDto @JsonCreator constructor(
    @param:JsonProperty("limit") val limit: Int? = null,
    @param:JsonProperty("next") val next: String? = null
)
