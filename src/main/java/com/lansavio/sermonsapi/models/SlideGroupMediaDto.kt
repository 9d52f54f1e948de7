/*
 * Media entry pairing an id and kind with nested data, all optional.
 */
package com.lansavio.sermonsapi.models

data class SlideGroupMediaDto(
    val id: String? = null,
    val kind: String? = null,
    val data: SlideGroupMediaDataDto? = null
)
