/*
 * Comparison item kinds; each value is the camel-case name of the matching ComparisonDataDto
 * field.
 */
package com.lansavio.biblecomparisonapi.v1.models

enum class ComparisonKind(val value: String) {
	CHAPTERBREAK("chapterBreak"),

	VERSECONTENT("verseContent"),

	INTERLINEARCONTENT("interlinearContent")
}
