package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An object describing a link.
 *
 * @property title A descriptive title for the link.
 * @property command The link's command or action.
 */
data class LinkDto @JsonCreator constructor(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("command") val command: CommandDto? = null
)
