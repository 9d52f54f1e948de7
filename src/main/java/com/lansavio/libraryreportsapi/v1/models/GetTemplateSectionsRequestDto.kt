package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A request DTO that fetches the section inputs for a template.
 */
data class GetTemplateSectionsRequestDto @JsonCreator constructor(
    /**
     * The template to fetch sections for.
     */
    @JsonProperty("template") val template: ReportTemplate,
    /**
     * An identifier that specifies the report's target of interest.
     */
    @JsonProperty("key") val key: ReportKeyDto,
    /**
     * The locale tag for localized parts of the input.
     */
    @JsonProperty("language") val language: String? = null,
    /**
     * The application family requesting this report.
     */
    @JsonProperty("applicationFamily") val applicationFamily: ApplicationFamily? = null

)
