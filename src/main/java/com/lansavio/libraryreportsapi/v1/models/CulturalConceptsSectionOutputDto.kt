package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Cultural concepts section output.
 */
public data class CulturalConceptsSectionOutputDto @JsonCreator constructor(
    @param:JsonProperty("headingLink") val headingLink: LinkDto? = null,
    @param:JsonProperty("headingDescription") val headingDescription: String? = null,
    @param:JsonProperty("breadcrumbs") val breadcrumbs: List<BreadcrumbGroupDto>? = null,
    @param:JsonProperty("items") val items: List<LinkGroupDto>? = null,
    @param:JsonProperty("next") val next: String? = null,
)
