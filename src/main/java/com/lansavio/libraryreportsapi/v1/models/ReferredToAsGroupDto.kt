/*
 * Groups ReferredToAsPhraseDto items under a title and attaches one ReferenceGroupsDto, so a
 * single JSON object nests the resource, its groups and their raw references.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ReferredToAsGroupDto @JsonCreator constructor(
    @JsonProperty("title")
    val title: String? = null,
    @JsonProperty("items")
    val items: List<ReferredToAsPhraseDto>? = null,
    @JsonProperty("referenceGroups")
    val referenceGroups: ReferenceGroupsDto? = null,
)
