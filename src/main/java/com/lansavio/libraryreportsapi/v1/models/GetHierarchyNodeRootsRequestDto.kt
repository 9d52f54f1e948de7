/*
 * Holds only an optional language, so an empty JSON object yields a null language.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class GetHierarchyNodeRootsRequestDto @JsonCreator constructor(
        @JsonProperty("language")
        val language: String? = null
)
