package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Content section that appears as a list of disambiguation links, grouped by shared characteristics.
 *
 * @property items A list of disambiguation links, grouped by shared characteristics, and returned using a continuation strategy.
 */
data class DisambiguationSectionOutputDto @JsonCreator constructor(
    /* A list of disambiguation links, grouped by shared characteristics, and returned using a continuation strategy. */
    @JsonProperty("items") val items: List<DisambiguationLinkGroupDto>? = null
)
