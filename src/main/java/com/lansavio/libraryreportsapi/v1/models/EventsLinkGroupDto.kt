package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A titled group of events links.
 *
 * @property title The title to display across the top of the section of events links.
 * @property items A list of events links, returned with continuation.
 * @property next Continuation string for the next page in the sequence. Only includes links returned in the next request.
 */
data class EventsLinkGroupDto @JsonCreator constructor(
    /* The title to display across the top of the section of events links. */
    @JsonProperty("title") val title: String? = null,
    /* A list of events links, returned with continuation. */
    @JsonProperty("items") val items: List<EventsLinkDto>? = null,
    /* Continuation string for the next page in the sequence. Only includes links returned in the next request. */
    @JsonProperty("next") val next: String? = null
)
