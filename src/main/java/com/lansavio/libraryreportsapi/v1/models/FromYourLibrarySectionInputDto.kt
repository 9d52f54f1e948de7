package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * This is input for the From Your Library section.
 *
 * @property limit The limit for the number of links to return for this request.
 * @property next Continuation string for the next page in the sequence. Only includes links returned in the next request.
 */
data class FromYourLibrarySectionInputDto @JsonCreator constructor(
    /* The limit for the number of links to return for this request. */
    @JsonProperty("limit") val limit: Int? = null,
    /* Continuation string for the next page in the sequence. Only includes links returned in the next request. */
    @JsonProperty("next") val next: String? = null
)
