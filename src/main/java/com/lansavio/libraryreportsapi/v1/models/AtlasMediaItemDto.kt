package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Atlas media item
 */
data class AtlasMediaItemDto @JsonCreator constructor(
    @JsonProperty("mapId")
    val mapId: String? = null
)
