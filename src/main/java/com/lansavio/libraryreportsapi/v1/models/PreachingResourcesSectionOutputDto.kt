package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Contains a list of fetched link groups. */
data class PreachingResourcesSectionOutputDto @JsonCreator constructor(
    /** A list of preaching resource link groups. */
    @JsonProperty("items") val items: List<LinkGroupDto>? = null,

    /** A reference to pass to a new request for fetching a future page. */
    @JsonProperty("next") val next: String? = null
)
