package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A group of [DisambiguationLinkDto] links.
 */
public data class DisambiguationLinkGroupDto @JsonCreator constructor(
    @JsonProperty(value = "title", required = false) public val title: String? = null,
    @JsonProperty(value = "items", required = false) public val items: List<DisambiguationLinkDto>? = null,
    @JsonProperty(value = "next", required = false) public val next: String? = null
)
