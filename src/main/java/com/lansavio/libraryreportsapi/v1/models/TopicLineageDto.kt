/*
 * Wraps a nullable list of reference strings that Jackson reads from the JSON field references.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

public data class TopicLineageDto
@JsonCreator
constructor(
    @param:JsonProperty("references") public val `references`: List<String>? = null,
)
