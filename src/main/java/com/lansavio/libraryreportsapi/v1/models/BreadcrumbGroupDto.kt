/*
 * Wraps a list of links; absent links deserialize as null rather than an empty list.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class BreadcrumbGroupDto @JsonCreator constructor(
    @param:JsonProperty("links")
    val links: List<LinkDto>? = null,
)
