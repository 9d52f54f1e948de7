package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An object containing the "lemmas" section of a resource summary.
 *
 * @property items The lemma groups.
 */
data class LemmasSectionOutputDto @JsonCreator constructor(
    @JsonProperty("items") val items: List<LemmaGroupDto>? = null
)
