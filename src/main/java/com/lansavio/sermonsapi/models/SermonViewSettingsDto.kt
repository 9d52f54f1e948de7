package com.lansavio.sermonsapi.models

/** Represents the settings for the sermon view. */
data class SermonViewSettingsDto(
    /** Options for auto-publishing. */
    val autoPublish: AutoPublishSettingsDto? = null,
    /** If the sermon checks spelling. */
    val checkSpelling: Boolean? = null,
    /** Options for the passage section. */
    val passageOptions: SermonDocumentPassageOptionsDto? = null,
    /** List of saved styles. */
    val savedStyles: List<SermonDocumentSavedStyleDto>? = null,
    /** If the sermon shows highlighting. */
    val showHighlighting: Boolean? = null,
    /** If the sermon shows an outline. */
    val showOutline: Boolean? = null,
    /** If the sermon shows right sidebar. */
    val showRightSidebar: Boolean? = null,
    /** If the sermon shows slides. */
    val showSlides: Boolean? = null
)
