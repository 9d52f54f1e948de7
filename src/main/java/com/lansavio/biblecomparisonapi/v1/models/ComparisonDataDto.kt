/*
 * One comparison item; each ComparisonKind value matches the name of one of its three content
 * fields.
 */
package com.lansavio.biblecomparisonapi.v1.models

data class ComparisonDataDto(
		val kind: ComparisonKind? = null,
		val verseContent: ComparisonVerseDto? = null,
		val chapterBreak: ChapterBreakInfoDto? = null,
		val interlinearContent : InterlinearComparisonVerseDto? = null
)
