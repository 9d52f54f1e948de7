/*
 * Pairs an optional command with a list of rich text strings under the JSON properties command and
 * contentsRichText.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

@Suppress("unused")
data class SaintsGroupDto @JsonCreator constructor(
    @param:JsonProperty("command") val command: CommandDto? = null,
    @param:JsonProperty("contentsRichText") val contentsRichText: List<String>? = null
)
