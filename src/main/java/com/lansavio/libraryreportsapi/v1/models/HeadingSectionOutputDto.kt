/*
 * Describes heading output as a JSON object of nine optional fields: plain and rich-text strings,
 * an icon kind, a pronunciation, and lists of subtitles, links and breadcrumb groups.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every constructor parameter defaults to null, so any subset of properties may be left out of the
 * JSON.
 */
data class HeadingSectionOutputDto @JsonCreator constructor(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("icon") val icon: ReportIconKind? = null,
    @JsonProperty("descriptionRichText") val descriptionRichText: String? = null,
    @JsonProperty("subtitles") val subtitles: List<HeadingSubtitleDto>? = null,
    @JsonProperty("extraRichText") val extraRichText: String? = null,
    @JsonProperty("transliterationRichText") val transliterationRichText: String? = null,
    @JsonProperty("pronunciation") val pronunciation: PronunciationDto? = null,
    @JsonProperty("links") val links: List<LinkDto>? = null,
    @JsonProperty("breadcrumbs") val breadcrumbs: List<BreadcrumbGroupDto>? = null

)
