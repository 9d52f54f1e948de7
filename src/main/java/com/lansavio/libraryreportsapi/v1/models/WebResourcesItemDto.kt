/*
 * One web resource entry, holding a linkRichText string and its publisher; both are nullable and
 * bound through Jackson's annotated constructor.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

public data class WebResourcesItemDto
@JsonCreator
constructor(
    @param:JsonProperty("linkRichText") public val `linkRichText`: String? = null,
    @param:JsonProperty("publisher") public val `publisher`: String? = null,
)
