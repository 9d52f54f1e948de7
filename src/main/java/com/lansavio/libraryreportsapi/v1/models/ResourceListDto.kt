/*
 * Wraps a single nullable resource list kind, read and written under the JSON property kind.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

@Suppress("unused")
data class ResourceListDto @JsonCreator constructor(
    @param:JsonProperty("kind") val kind: ResourceListKind? = null
)
