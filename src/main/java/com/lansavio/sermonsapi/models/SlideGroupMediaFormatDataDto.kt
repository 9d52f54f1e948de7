/*
 * Format record with an id and integer width and height, each nullable and null by default.
 */
package com.lansavio.sermonsapi.models

data class SlideGroupMediaFormatDataDto(
    val id: String? = null,
    val width: Int? = null,
    val height: Int? = null
)
