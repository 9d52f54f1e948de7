package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Counseling topic link output.
 */
public data class CounselingTopicLinkDto @JsonCreator constructor(
    @param:JsonProperty("icon") val icon: ReportIconKind? = null,
    @param:JsonProperty("title") val title: String? = null,
    @param:JsonProperty("subtitle") val subtitle: String? = null,
    @param:JsonProperty("definitionRichText") val definitionRichText: String? = null,
    @param:JsonProperty("command") val command: CommandDto? = null,
)
