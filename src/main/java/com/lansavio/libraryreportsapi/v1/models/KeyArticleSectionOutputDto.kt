/*
 * Carries a key article section as JSON: a main link, its rich-text content and extra links, each
 * null when absent.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class KeyArticleSectionOutputDto @JsonCreator constructor(
    @JsonProperty("link") val link: LinkDto? = null,
    @JsonProperty("contentRichText") val contentRichText: String? = null,
    @JsonProperty("extraLinks") val extraLinks: List<LinkDto>? = null,
)
