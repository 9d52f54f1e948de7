/*
 * Each path is a list of integers, and the outer list is null when the paths key is absent.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class GetHierarchyPathsResponseDto @JsonCreator constructor(
        @JsonProperty("paths")
        val paths: List<List<Int>>? = null
)
