package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An item in the Day Of The Year Section.
 */
public data class DayOfYearArticleDto @JsonCreator constructor(
    @JsonProperty(value = "command", required = false) public val command: CommandDto? = null,
    @JsonProperty(value = "contentRichText", required = false) public val contentRichText: String? = null
)
