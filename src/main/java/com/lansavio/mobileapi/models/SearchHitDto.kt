package com.lansavio.mobileapi.models

/**
 * Every field defaults to null so a hit can be built when the response leaves any field out.
 */
data class SearchHitDto(
    val offset: Int? = null,
    val length: Int? = null,
    val contextOffset: Int? = null,
    val contextLength: Int? = null,
    val header: String? = null,
    val subHeader: String? = null,
    val richTextLinks: String? = null,
    val termId: Int? = null,

    /** Whether the context is right-to-left (for RTL languages like Hebrew, Arabic) */
    val isRightToLeft: Boolean? = null,
)
