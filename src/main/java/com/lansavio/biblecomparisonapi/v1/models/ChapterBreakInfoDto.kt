/*
 * Describes a chapter break by its rendered chapter label and optional reference.
 */
package com.lansavio.biblecomparisonapi.v1.models

data class ChapterBreakInfoDto(
		val renderedChapter: String? = null,
		val reference: BibleReferenceDto? = null
)
