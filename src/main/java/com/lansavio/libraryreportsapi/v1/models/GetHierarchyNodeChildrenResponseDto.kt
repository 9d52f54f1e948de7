/*
 * Wraps the child hierarchy nodes, which are read from and written to the JSON nodes key.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class GetHierarchyNodeChildrenResponseDto @JsonCreator constructor(
        @JsonProperty("nodes")
        val nodes: List<HierarchyNodeDto>
)
