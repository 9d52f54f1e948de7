/*
 * Response for the sermons section: a nullable list of link groups plus a next string, which
 * Jackson binds through the annotated constructor.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

public data class SermonsSectionOutputDto
@JsonCreator
constructor(
    @param:JsonProperty("items") public val `items`: List<LinkGroupDto>? = null,
    @param:JsonProperty("next") public val `next`: String? = null,
)
