/*
 * Describes a search by its kind, query string and resource list, each nullable and mapped under
 * the same JSON names.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

@Suppress("unused")
data class SearchInfoDto @JsonCreator constructor(
    @param:JsonProperty("kind") val kind: SearchKind? = null,
    @param:JsonProperty("query") val query: String? = null,
    @param:JsonProperty("resourceList") val resourceList: ResourceListDto? = null
)
