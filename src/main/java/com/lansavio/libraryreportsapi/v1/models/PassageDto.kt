package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents a passage.
 */
data class PassageDto @JsonCreator constructor(
    @JsonProperty("reference")
    val reference: ReferenceDto? = null,
    @JsonProperty("resource")
    val resource: ResourceInfoDto? = null,
    @JsonProperty("contentRichText")
    val contentRichText: String? = null
)
