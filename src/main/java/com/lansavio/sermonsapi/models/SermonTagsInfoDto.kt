package com.lansavio.sermonsapi.models

/** Different tags and their information associated with a sermon. */
data class SermonTagsInfoDto(
    /** Reference tags associated with the sermon. */
    val referenceTags: List<SermonReferenceDto>? = null,
    /** Topic tags associated with the sermon. */
    val topicTags: List<SermonReferenceDto>? = null
)
