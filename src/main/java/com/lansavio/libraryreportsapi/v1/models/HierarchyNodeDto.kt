/*
 * Describes one node by an Int id and a required title; its children are given as a nullable list
 * of Int ids rather than as nested nodes.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class HierarchyNodeDto @JsonCreator constructor(
    @JsonProperty("id") val id: Int,
    @JsonProperty("uavId") val uavId: String? = null,
    @JsonProperty("title") val title: String,
    @JsonProperty("childrenIds") val childrenIds: List<Int>? = null

)
