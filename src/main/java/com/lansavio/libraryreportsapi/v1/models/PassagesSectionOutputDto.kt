package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Contains passages for a resource and its reference group. */
data class PassagesSectionOutputDto @JsonCreator constructor(
    /** A list of passages. */
    @JsonProperty("items") val items: List<PassageDto>? = null,

    /** A rich-text representation of the section. */
    @JsonProperty("seeAlsoRichText") val seeAlsoRichText: String? = null,

    /** A group of reference group items related to the resource. */
    @JsonProperty("referenceGroups") val referenceGroups: ReferenceGroupsDto? = null,

    /** A reference to pass to a new request for fetching a future page. */
    @JsonProperty("next") val next: String? = null
)
