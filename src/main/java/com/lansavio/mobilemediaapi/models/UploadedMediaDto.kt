/*
 * Holds one uploaded media item that Jackson builds from JSON; id and optimized URL are required,
 * and height and width default to null.
 */
package com.lansavio.mobilemediaapi.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class UploadedMediaDto @JsonCreator constructor(
    @JsonProperty("id") val id: String,
    @JsonProperty("optimizedUrl") val optimizedUrl: String,
    @JsonProperty("height") val height: Int? = null,
    @JsonProperty("width") val width: Int? = null
)
