package com.lansavio.sermonsapi.models

/** The styling for a speaker highlight. */
data class SpeakerHighlightDto(
    val textSize: String? = null,
    val textColor: String? = null,
    val strokeKind: String? = null,
    val strokeColor: String? = null,
    val backgroundColor: String? = null,
)
