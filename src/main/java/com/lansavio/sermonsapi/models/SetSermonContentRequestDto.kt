package com.lansavio.sermonsapi.models

/** Request for setting the sermon content. */
data class SetSermonContentRequestDto(
    /** Sermon ID of the document for the operation. */
    val id: String? = null,
    /** Represents the content of a sermon. */
    val content: SermonContentDto? = null
)
