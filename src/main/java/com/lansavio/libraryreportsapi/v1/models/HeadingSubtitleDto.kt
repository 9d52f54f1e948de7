/*
 * Holds a subtitle as optional plain text and optional rich text, both defaulting to null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class HeadingSubtitleDto @JsonCreator constructor(
    @JsonProperty("text") val text: String? = null,
    @JsonProperty("richText") val richText: String? = null

)
