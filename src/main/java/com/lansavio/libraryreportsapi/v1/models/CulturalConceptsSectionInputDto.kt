package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Cultural concepts section query input.
 */
public data class CulturalConceptsSectionInputDto @JsonCreator constructor(
    @param:JsonProperty("limit") val limit: Int? = null,
    @param:JsonProperty("includeReferenceGroups") val includeReferenceGroups: Boolean? = null,
    @param:JsonProperty("next") val next: String? = null,
)
