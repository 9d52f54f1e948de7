package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents an error that occurred when processing a section of a report
 *
 * @property codes The error codes
 */
data class SectionErrorDto @JsonCreator constructor(
    @JsonProperty("codes")
    val codes: List<String>? = null
)
