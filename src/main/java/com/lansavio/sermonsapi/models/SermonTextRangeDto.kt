package com.lansavio.sermonsapi.models

/** Text range of a sermon document. */
data class SermonTextRangeDto(
    /** Saved range of text. */
    val saved: String? = null,
    /** Position within the text. */
    val position: String? = null
)
