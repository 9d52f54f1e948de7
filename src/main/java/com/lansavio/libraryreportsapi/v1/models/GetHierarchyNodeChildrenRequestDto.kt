/*
 * Deserializes a request that carries parent node ids and an optional language for looking up
 * hierarchy children.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Omitting parentIds makes construction fail, while language falls back to null.
 */
data class GetHierarchyNodeChildrenRequestDto @JsonCreator constructor(
        @JsonProperty("language")
        val language: String? = null,

        @JsonProperty("parentIds")
        val parentIds: List<Int>
)
