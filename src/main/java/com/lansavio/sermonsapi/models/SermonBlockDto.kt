/*
 * Represents one sermon block, which can carry text items, a passage, a clipping and slide groups
 * together.
 */
package com.lansavio.sermonsapi.models

/**
 * Every property is nullable and defaults to null.
 */
data class SermonBlockDto(
    val id: String? = null,
    val kind: String? = null,
    val question: Boolean? = null,
    val handout: Boolean? = null,
    val needsSlides: Boolean? = null,
    val indent: Int? = null,
    val content: List<SermonBlockContentItemDto>? = null,
    val passage: SermonPassageDto? = null,
    val clipping: SermonClippingDto? = null,
    val style: String? = null,
    val slideGroups: List<SlideGroupDto>? = null,
)
