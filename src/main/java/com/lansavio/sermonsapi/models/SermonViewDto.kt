package com.lansavio.sermonsapi.models

/** Combined information for showing a sermon in a particular view. */
data class SermonViewDto(
    /** The sermon document targeted. */
    val document: SermonDocumentDto? = null,
    /** The sermon view settings. */
    val viewSettings: SermonViewSettingsDto? = null
)
