package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every field defaults to null, so an absent field is omitted from the request rather than sent
 * with a value chosen here.
 */
public data class ReferredToAsSectionInputDto @JsonCreator constructor (

    /**
    Language code
     */
    @JsonProperty("language")
    val language: String? = null,

    /**
    Maximum number of results to return
     */
    @JsonProperty("limit")
    val limit: Int? = null,

    /**
    Whether to include reference groups
     */
    @JsonProperty("includeReferenceGroups")
    val includeReferenceGroups: Boolean? = null,

    /**
    URL for the next page of results
     */
    @JsonProperty("next")
    val next: String? = null

)
