package com.lansavio.sermonsapi.models

/** Request for setting the title of a sermon. */
data class SetSermonTitleRequestDto(
    /** Sermon ID of the document for the operation. */
    val id: String? = null,
    /** The new title of the sermon. */
    val title: String? = null
)
