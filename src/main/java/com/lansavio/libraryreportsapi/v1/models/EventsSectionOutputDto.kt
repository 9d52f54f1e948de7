package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * This provides content for the Events section of the Library Reports service.
 *
 * @property mainGroup The group of main events links.
 * @property mentionsGroup The group of mentions links.
 * @property otherGroup The group of other links.
 * @property referenceGroups The reference groups returned with the events links.
 */
data class EventsSectionOutputDto @JsonCreator constructor(
    /* The group of main events links. */
    @JsonProperty("mainGroup") val mainGroup: EventsLinkGroupDto? = null,
    /* The group of mentions links. */
    @JsonProperty("mentionsGroup") val mentionsGroup: EventsLinkGroupDto? = null,
    /* The group of other links. */
    @JsonProperty("otherGroup") val otherGroup: EventsLinkGroupDto? = null,
    /* The reference groups returned with the events links. */
    @JsonProperty("referenceGroups") val referenceGroups: ReferenceGroupsDto? = null
)
