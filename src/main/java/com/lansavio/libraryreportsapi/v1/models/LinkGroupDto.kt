package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An object defining a group of links.
 *
 * @property title The title of the link group.
 * @property image An image related to the link group.
 * @property resource The resource for link group items.
 * @property items The list of links.
 * @property referenceGroups Optional groups of references.
 * @property next A pagination token for retrieving more items, if available.
 * @property total The total number of available links, if known.
 */
data class LinkGroupDto @JsonCreator constructor(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("image") val image: ImageDto? = null,
    @JsonProperty("resource") val resource: ResourceInfoDto? = null,
    @JsonProperty("items") val items: List<LinkDto>? = null,
    @JsonProperty("referenceGroups") val referenceGroups: ReferenceGroupsDto? = null,
    @JsonProperty("next") val next: String? = null,
    @JsonProperty("total") val total: Int? = null
)
