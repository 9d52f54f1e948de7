/*
 * Pairs a reference's raw string with its text form, and either JSON property may be missing and
 * then reads as null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ReferenceDto @JsonCreator constructor(
    @JsonProperty("raw")
    val raw: String? = null,
    @JsonProperty("text")
    val text: String? = null,
)
