/*
 * Pairs an icon kind, title and command for a history entry link; Jackson fills each, leaving
 * missing keys null.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ChristianHistoryItemLinkDto @JsonCreator constructor(
    @param:JsonProperty("icon")
    val icon: ReportIconKind? = null,
    @param:JsonProperty("title")
    val title: String? = null,
    @param:JsonProperty("command")
    val command: CommandDto? = null,
)
