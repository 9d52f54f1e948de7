/*
 * Carries optional "limit" and "next" values from JSON; each stays null when its key is absent.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class CounselingLecturesSectionInputDto
@JsonCreator
constructor(
    @JsonProperty("limit")
    val limit: Int? = null,
    @JsonProperty("next")
    val next: String? = null,
)
