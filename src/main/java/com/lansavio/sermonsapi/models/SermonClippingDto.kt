/*
 * Pairs a resource with a text range, plus an optional title and slide text.
 */
package com.lansavio.sermonsapi.models

data class SermonClippingDto(
    val resource: SermonResourceDto? = null,
    val textRange: SermonTextRangeDto? = null,
    val title: String? = null,
    val slideText: String? = null,
)
