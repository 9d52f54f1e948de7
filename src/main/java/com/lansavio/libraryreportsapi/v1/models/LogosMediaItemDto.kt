package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An object describing a Logos media item.
 *
 * @property id The item ID.
 */
data class LogosMediaItemDto @JsonCreator constructor(
    @JsonProperty("id") val id: String? = null
)
