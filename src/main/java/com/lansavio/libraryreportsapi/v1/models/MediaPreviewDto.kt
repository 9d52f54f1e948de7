package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents a preview image.
 */
data class MediaPreviewDto @JsonCreator constructor(
    @JsonProperty("image")
    val image: ImageDto? = null,
    @JsonProperty("resource")
    val resource: ResourceInfoDto? = null,
    @JsonProperty("baggagePath")
    val baggagePath: String? = null
)
