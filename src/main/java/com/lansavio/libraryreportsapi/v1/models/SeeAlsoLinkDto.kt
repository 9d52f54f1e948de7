package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A link to see also
 *
 * @property icon The icon representing the type of the link
 * @property title The title of the link
 * @property subtitle The subtitle of the link
 * @property command The command for opening or executing this link
 */
data class SeeAlsoLinkDto @JsonCreator constructor(
    @JsonProperty("icon")
    val icon: ReportIconKind? = null,

    @JsonProperty("title")
    val title: String? = null,

    @JsonProperty("subtitle")
    val subtitle: String? = null,

    @JsonProperty("command")
    val command: CommandDto? = null
)
