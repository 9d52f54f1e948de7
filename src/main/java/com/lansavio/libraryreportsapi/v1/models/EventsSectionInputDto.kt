package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * This is input for Events Section
 *
 * @property mainLinkLimit The limit for the number of main links to return for this request.
 * @property mentionLinkLimit The limit for the number of mention links to return for this request.
 * @property otherLinkLimit The limit for the number of other links to return for this request.
 * @property includeReferenceGroups Indicates whether or not to return reference groups. This should only be used in the first request.
 * @property next Continuation string for the next page in the sequence. Only includes links returned in the next request.
 */
data class EventsSectionInputDto @JsonCreator constructor(
    /* The limit for the number of main links to return for this request. */
    @JsonProperty("mainLinkLimit") val mainLinkLimit: Int? = null,
    /* The limit for the number of mention links to return for this request. */
    @JsonProperty("mentionLinkLimit") val mentionLinkLimit: Int? = null,
    /* The limit for the number of other links to return for this request. */
    @JsonProperty("otherLinkLimit") val otherLinkLimit: Int? = null,
    /* Indicates whether or not to return reference groups. This should only be used in the first request. */
    @JsonProperty("includeReferenceGroups") val includeReferenceGroups: Boolean? = null,
    /* Continuation string for the next page in the sequence. Only includes links returned in the next request. */
    @JsonProperty("next") val next: String? = null
)
