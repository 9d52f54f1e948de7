/*
 * Names a group of references and lists them as raw strings, and the title and the list each stay
 * null when absent.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ReferenceGroupDto @JsonCreator constructor(
    @JsonProperty("title")
    val title: String? = null,
    @JsonProperty("rawReferences")
    val rawReferences: List<String>? = null,
)
