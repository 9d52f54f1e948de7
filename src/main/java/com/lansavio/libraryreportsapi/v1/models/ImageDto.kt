/*
 * Holds an image as a nullable list of ImageFormatDto entries, null when formats is absent.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ImageDto @JsonCreator constructor(
    @JsonProperty("formats") val formats: List<ImageFormatDto>? = null

)
