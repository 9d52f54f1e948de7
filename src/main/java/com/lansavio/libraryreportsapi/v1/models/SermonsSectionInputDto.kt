/*
 * Request body for the sermons section; Jackson builds it through the annotated constructor and
 * binds limit, linkLimit and next, leaving any absent field null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

public data class SermonsSectionInputDto
@JsonCreator
constructor(
    @param:JsonProperty("limit") public val `limit`: Int? = null,
    @param:JsonProperty("linkLimit") public val `linkLimit`: Int? = null,
    @param:JsonProperty("next") public val `next`: String? = null,
)
