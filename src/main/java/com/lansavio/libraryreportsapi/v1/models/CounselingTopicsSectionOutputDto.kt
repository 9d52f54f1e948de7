package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Counseling topics section.
 */
public data class CounselingTopicsSectionOutputDto @JsonCreator constructor(
    @param:JsonProperty("topics") val topics: List<CounselingTopicLinkDto>? = null,
    @param:JsonProperty("related") val related: List<CounselingTopicLinkDto>? = null,
)
