package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Contains a list of personal letter link groups. */
data class PersonalLettersSectionOutputDto @JsonCreator constructor(
    /** A list of personal letter link groups. */
    @JsonProperty("items") val items: List<LinkGroupDto>? = null,

    /** A reference to pass to a new request for fetching a future page. */
    @JsonProperty("next") val next: String? = null
)
