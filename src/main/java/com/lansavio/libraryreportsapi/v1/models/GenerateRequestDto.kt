package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Request to generate a report for a key; sections lists which sections to produce, and language
 * and applicationFamily default to null when omitted from the JSON.
 */
data class GenerateRequestDto @JsonCreator constructor(

        @JsonProperty("key")
        val key: ReportKeyDto,

        @JsonProperty("language")
        val language: String? = null,

        /**
         * Optional: specify the application for which the report data is being requested.
         */
        @JsonProperty("applicationFamily")
        val applicationFamily: ApplicationFamily? = null,

        @JsonProperty("sections")
        val sections: List<SectionInputDto>
)
