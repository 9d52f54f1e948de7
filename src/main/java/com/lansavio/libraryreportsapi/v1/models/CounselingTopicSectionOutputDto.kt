package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Counseling topic section output.
 */
public data class CounselingTopicSectionOutputDto @JsonCreator constructor(
    @param:JsonProperty("descriptionRichText") val descriptionRichText: String? = null,
    @param:JsonProperty("parentPaths") val parentPaths: List<TopicLineageDto>? = null,
    @param:JsonProperty("link") val link: LinkDto? = null,
    @param:JsonProperty("contentRichText") val contentRichText: String? = null,
    @param:JsonProperty("extraLinks") val extraLinks: List<LinkDto>? = null,
)
