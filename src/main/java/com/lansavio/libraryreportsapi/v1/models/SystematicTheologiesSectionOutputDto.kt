/*
 * Response for the systematic theologies section, mirroring the sermons output: a nullable list of
 * link groups and a next string, bound through the Jackson constructor.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

public data class SystematicTheologiesSectionOutputDto
@JsonCreator
constructor(
    @param:JsonProperty("items") public val `items`: List<LinkGroupDto>? = null,
    @param:JsonProperty("next") public val `next`: String? = null,
)
