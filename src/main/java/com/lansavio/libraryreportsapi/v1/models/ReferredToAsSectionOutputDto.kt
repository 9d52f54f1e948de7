/*
 * Jackson binds the "items" JSON key to a list of referred-to-as groups; a missing key leaves the
 * list null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

public data class ReferredToAsSectionOutputDto @JsonCreator constructor (

    /**
    List of referred-to-as groups
     */
    @JsonProperty("items")
    val items: List<ReferredToAsGroupDto>? = null

)
