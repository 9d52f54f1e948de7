package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents a media item.
 */
data class MediaItemDto @JsonCreator constructor(
    @JsonProperty("title")
    val title: String? = null,
    @JsonProperty("kind")
    val kind: MediaKind? = null,
    @JsonProperty("preview")
    val preview: MediaPreviewDto? = null,
    @JsonProperty("externalUrl")
    val externalUrl: String? = null,
    @JsonProperty("logosMedia")
    val logosMedia: LogosMediaItemDto? = null,
    @JsonProperty("resourceMedia")
    val resourceMedia: ResourceMediaItemDto? = null,
    @JsonProperty("atlasMedia")
    val atlasMedia: AtlasMediaItemDto? = null
)
