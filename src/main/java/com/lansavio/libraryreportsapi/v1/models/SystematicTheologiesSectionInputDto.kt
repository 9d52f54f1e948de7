/*
 * Request body for the systematic theologies section, shaped like the sermons input; Jackson maps
 * limit, linkLimit and next into the constructor and leaves any missing field null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

public data class SystematicTheologiesSectionInputDto
@JsonCreator
constructor(
    @param:JsonProperty("limit") public val `limit`: Int? = null,
    @param:JsonProperty("linkLimit") public val `linkLimit`: Int? = null,
    @param:JsonProperty("next") public val `next`: String? = null,
)
