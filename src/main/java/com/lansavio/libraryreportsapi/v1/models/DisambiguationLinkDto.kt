package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A link in a [DisambiguationLinkGroupDto].
 */
public data class DisambiguationLinkDto @JsonCreator constructor(
    @JsonProperty(value = "icon", required = false) public val icon: ReportIconKind? = null,
    @JsonProperty(value = "title", required = false) public val title: String? = null,
    @JsonProperty(value = "subtitle", required = false) public val subtitle: String? = null,
    @JsonProperty(value = "description", required = false) public val description: String? = null,
    @JsonProperty(value = "uavReference", required = false) public val uavReference: String? = null
)
