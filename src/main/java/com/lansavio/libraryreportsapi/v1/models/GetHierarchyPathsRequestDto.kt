/*
 * Requests hierarchy paths for one uavId string, with an optional language that defaults to null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class GetHierarchyPathsRequestDto @JsonCreator constructor(

        @JsonProperty("language")
        val language: String? = null,

        @JsonProperty("uavId")
        val uavId: String
)
