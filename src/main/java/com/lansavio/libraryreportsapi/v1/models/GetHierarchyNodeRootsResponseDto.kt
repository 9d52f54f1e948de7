/*
 * Wraps the hierarchy root nodes under the JSON nodes key, which must be present.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class GetHierarchyNodeRootsResponseDto @JsonCreator constructor(
        @JsonProperty("nodes")
        val nodes: List<HierarchyNodeDto>
)
