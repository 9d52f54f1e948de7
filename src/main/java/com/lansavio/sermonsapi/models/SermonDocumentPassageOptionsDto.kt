/*
 * Passage options: a style name and a verse-numbers flag, both optional.
 */
package com.lansavio.sermonsapi.models

data class SermonDocumentPassageOptionsDto(
    val styleName: String? = null,
    val verseNumbers: Boolean? = null,
)
