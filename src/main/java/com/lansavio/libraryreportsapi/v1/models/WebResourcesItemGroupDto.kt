/*
 * Holds one group of web resource items as an immutable value that Jackson builds from JSON.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every property defaults to null, so absent JSON keys stay null.
 */
data class WebResourcesItemGroupDto @JsonCreator constructor(
    @param:JsonProperty("kind") val kind: WebResourceKind? = null,
    @param:JsonProperty("title") val title: String? = null,
    @param:JsonProperty("items") val items: List<WebResourcesItemDto>? = null,
    @param:JsonProperty("next") val next: String? = null,
    @param:JsonProperty("total") val total: Int? = null,
)
