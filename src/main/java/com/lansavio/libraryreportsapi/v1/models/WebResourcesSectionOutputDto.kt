/*
 * Wraps an optional list of WebResourcesItemGroupDto values; a missing items key leaves the list
 * null rather than empty.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class WebResourcesSectionOutputDto @JsonCreator constructor(
    @param:JsonProperty("items") val items: List<WebResourcesItemGroupDto>? = null,
)
