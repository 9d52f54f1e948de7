/*
 * Points at a resource with an info block, a baggage path string and an integer offset, all
 * nullable and mapped under the same JSON names.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

@Suppress("unused")
data class ResourceMediaItemDto @JsonCreator constructor(
    @param:JsonProperty("resource") val resource: ResourceInfoDto? = null,
    @param:JsonProperty("baggagePath") val baggagePath: String? = null,
    @param:JsonProperty("offset") val offset: Int? = null
)
