/*
 * Carries a preferred media type and an extra-large-formats flag, both null unless set.
 */
package com.lansavio.visualcopyapi.v1.models

data class MediaFormatSettingsDto(
    val preferredMediaType: String? = null,
    val includeExtraLargeFormats: Boolean? = null
)
