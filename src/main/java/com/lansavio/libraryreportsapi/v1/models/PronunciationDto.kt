package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** Information used for constructing a pronunciation resource link. */
data class PronunciationDto @JsonCreator constructor(
    /** Information about a resource that can be linked. */
    @JsonProperty("resource") val resource: ResourceInfoDto? = null,

    /** The baggage path used for constructing an internal link to the pronunciation resource. */
    @JsonProperty("baggagePath") val baggagePath: String? = null
)
