/*
 * Output of a saints section: an optional list of groups and an optional next string, both null by
 * default.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

@Suppress("unused")
data class SaintsSectionOutputDto @JsonCreator constructor(
    @param:JsonProperty("items") val items: List<SaintsGroupDto>? = null,
    @param:JsonProperty("next") val next: String? = null
)
