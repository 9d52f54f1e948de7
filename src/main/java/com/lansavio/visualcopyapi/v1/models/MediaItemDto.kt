/*
 * Models one media item as a data class in which every property is nullable and defaults to null,
 * so an item can be built with any subset of fields; rights, authors, files, formats, fields and
 * tags use nested model classes.
 */
package com.lansavio.visualcopyapi.v1.models

/**
 * relatedItems holds plain strings rather than nested items, and ratingCount and ratingTotal are
 * kept as two separate nullable counts.
 */
data class MediaItemDto(
    val id: String? = null,
    val assetId: String? = null,
    val title: String? = null,
    val setId: String? = null,
    val seriesId: String? = null,
    val purpose: String? = null,
    val isEditable: Boolean? = null,
    val isDeletable: Boolean? = null,
    val kind: String? = null,
    val rendering: String? = null,
    val pageCount: Int? = null,
    val layout: Layout? = null,
    val language: String? = null,
    val rights: MediaRightsDto? = null,
    val copyright: String? = null,
    val description: String? = null,
    val authors: List<AuthorDto>? = null,
    val original: MediaFileDto? = null,
    val formats: List<MediaFormatDto>? = null,
    val previewFormats: List<MediaFormatDto>? = null,
    val fields: List<SmartMediaFieldDto>? = null,
    val relatedItems: List<String>? = null,
    val ratingCount: Int? = null,
    val ratingTotal: Int? = null,
    val tags: List<MediaTagDto>? = null
)
