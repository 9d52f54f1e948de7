/*
 * Describes one content item: optional text with style flags, font settings, a reference, a
 * highlight and a blank flag.
 */
package com.lansavio.sermonsapi.models

/**
 * The flags are Boolean? defaulting to null, so an unset flag is null rather than false.
 */
data class SermonBlockContentItemDto(
    val text: String? = null,
    val bold: Boolean? = null,
    val italic: Boolean? = null,
    val underline: Boolean? = null,
    val fontCapitals: String? = null,
    val fontVariant: String? = null,
    val reference: SermonReferenceDto? = null,
    val highlight: SpeakerHighlightDto? = null,
    val blank: Boolean? = null,
)
