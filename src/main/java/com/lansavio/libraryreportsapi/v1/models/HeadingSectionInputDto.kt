/*
 * Wraps the optional includeAllBreadcrumbs flag; a missing property leaves it null, which differs
 * from an explicit false.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class HeadingSectionInputDto @JsonCreator constructor(
    @JsonProperty("includeAllBreadcrumbs") val includeAllBreadcrumbs: Boolean? = null

)
