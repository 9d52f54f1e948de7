package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Options for fetching passages. */
data class PassagesSectionInputDto @JsonCreator constructor(
    /** The number of passages returned per page. */
    @JsonProperty("limit") val limit: Int? = null,

    /** Determines whether reference groups are returned with passages. */
    @JsonProperty("includeReferenceGroups") val includeReferenceGroups: Boolean? = null,

    /** A reference to pass to a new request for fetching a future page. */
    @JsonProperty("next") val next: String? = null
)
