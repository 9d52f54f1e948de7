package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Author information
 */
data class AuthorInfoDto @JsonCreator constructor(
    @JsonProperty("name")
    val name: String? = null,
    @JsonProperty("reference")
    val reference: String? = null
)
