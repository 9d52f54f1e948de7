/*
 * Maps the sections list of a generate response from JSON into section outputs.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class GenerateResponseDto @JsonCreator constructor(
        @JsonProperty("sections")
        val sections: List<SectionOutputDto>
)
