/*
 * Holds a media item's layout, format, rendering kind and field list; each property is nullable
 * and null by default.
 */
package com.lansavio.sermonsapi.models

data class SlideGroupMediaDataDto(
    val layout: String? = null,
    val format: SlideGroupMediaFormatDataDto? = null,
    val renderingKind: String? = null,
    val fields: List<SlideGroupMediaFieldDataDto>? = null
)
