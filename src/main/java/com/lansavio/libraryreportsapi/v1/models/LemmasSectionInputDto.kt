package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An object describing the inputs for retrieving the "Lemmas" section of a resource summary.
 *
 * @property limit The limit for the "lemmas" list within a lemma group.
 * @property next Pagination token for retrieving more of the "lemmas" list.
 */
data class LemmasSectionInputDto @JsonCreator constructor(
    @JsonProperty("limit") val limit: Int? = null,
    @JsonProperty("next") val next: String? = null
)
