/*
 * Holds a sermon's descriptive metadata as one immutable value. Every field is nullable and
 * defaults to null, so callers can name only the fields they have.
 */
package com.lansavio.sermonsapi.models

/**
 * Notes and description share the block DTO type, so both carry the same kind of content.
 */
data class SermonInfoDto(
    val author: UserInfoDto? = null,
    val church: GroupInfoDto? = null,
    val series: String? = null,
    val date: String? = null,
    val tagsInfo: SermonTagsInfoDto? = null,
    val audiences: List<String>? = null,
    val notes: List<SermonBlockDto>? = null,
    val description: List<SermonBlockDto>? = null,
    val slideGroup: SlideGroupDto? = null,
    val notebookId: String? = null,
    val isTemplate: Boolean? = null,
    val lectionaryInfo: LectionaryInfoDto? = null,
    val exports: List<ExportDto>? = null,
    val occasions: List<OccasionInfoDto>? = null,
    val autoPublish: AutoPublishInfoDto? = null,
    val language: String? = null,
)
