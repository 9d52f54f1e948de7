package com.lansavio.sermonsapi.models

/** Response for setting the sermon content. */
data class SetSermonContentResponseDto(
    /** Placeholder value. */
    val placeholder: String = ""
)
