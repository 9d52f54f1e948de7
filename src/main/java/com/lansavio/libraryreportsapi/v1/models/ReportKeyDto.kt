/*
 * Jackson binds a single uavReference, a uavReferences list and text, each null when absent;
 * nothing here requires any of them.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

public data class ReportKeyDto @JsonCreator constructor (

    @JsonProperty("uavReference")
    val uavReference: String? = null,

    @JsonProperty("text")
    val text: String? = null,

    @JsonProperty("uavReferences")
    val uavReferences: List<String>? = null

)
