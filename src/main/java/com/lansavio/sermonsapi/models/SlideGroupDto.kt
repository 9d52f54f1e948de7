/*
 * Slide group record; every field is nullable and defaults to null, so an empty instance is valid.
 */
package com.lansavio.sermonsapi.models

data class SlideGroupDto(
    val media: SlideGroupMediaDto? = null,
    val userEdited: Boolean? = null,
    val additionalBlockIds: List<String>? = null
)
