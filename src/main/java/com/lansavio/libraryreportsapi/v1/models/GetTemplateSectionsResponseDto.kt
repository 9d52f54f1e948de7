/*
 * Carries the list of section inputs returned for a template as one JSON object.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class GetTemplateSectionsResponseDto @JsonCreator constructor(
    @JsonProperty("sections") val sections: List<SectionInputDto>

)
