/*
 * Jackson-deserialized value holding an optional link limit and next string; either is null when
 * omitted from the JSON.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class WebResourcesSectionInputDto @JsonCreator constructor(
    @param:JsonProperty("linkLimit") val linkLimit: Int? = null,
    @param:JsonProperty("next") val next: String? = null,
)
