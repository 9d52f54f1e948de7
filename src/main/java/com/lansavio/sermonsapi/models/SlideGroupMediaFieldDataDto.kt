/*
 * One media field: display text, name, kind, style, value and value type, each nullable with a
 * null default.
 */
package com.lansavio.sermonsapi.models

data class SlideGroupMediaFieldDataDto(
    val display: String? = null,
    val name: String? = null,
    val kind: String? = null,
    val style: SlideGroupMediaStyleDto? = null,
    val value: String? = null,
    val valueType: String? = null
)
