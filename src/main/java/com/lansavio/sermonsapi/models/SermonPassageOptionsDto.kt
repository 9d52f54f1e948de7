/*
 * Nullable display settings for a passage, where null stays distinct from false.
 */
package com.lansavio.sermonsapi.models

data class SermonPassageOptionsDto(
    val styleName: String? = null,
    val verseNumbers: Boolean? = null,
    val sectionHeadings: Boolean? = null,
    val wordsOfChristInRed: Boolean? = null,
)
