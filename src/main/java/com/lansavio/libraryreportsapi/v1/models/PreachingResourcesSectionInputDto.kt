package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Options to use when fetching preaching resources. */
data class PreachingResourcesSectionInputDto @JsonCreator constructor(
    /** The number of preaching resources returned per page. */
    @JsonProperty("limit") val limit: Int? = null,

    /** The number of links returned per page. */
    @JsonProperty("linkLimit") val linkLimit: Int? = null,

    /** A reference to pass to a new request for fetching a future page. */
    @JsonProperty("next") val next: String? = null
)
