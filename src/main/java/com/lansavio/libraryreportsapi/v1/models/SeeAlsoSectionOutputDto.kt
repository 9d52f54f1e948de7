package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents see also output
 *
 * @property items The list of link groups in the section
 */
data class SeeAlsoSectionOutputDto @JsonCreator constructor(
    @JsonProperty("items")
    val items: List<SeeAlsoLinkGroupDto>? = null
)
