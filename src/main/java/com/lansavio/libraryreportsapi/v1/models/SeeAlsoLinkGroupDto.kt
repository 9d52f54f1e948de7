package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A group of see also links
 *
 * @property title The title header of the link group
 * @property items The list of links in the link group
 */
data class SeeAlsoLinkGroupDto @JsonCreator constructor(
    @JsonProperty("title")
    val title: String? = null,

    @JsonProperty("items")
    val items: List<SeeAlsoLinkDto>? = null
)
