/*
 * One diff segment with offset, length and removed text, each nullable.
 */
package com.lansavio.biblecomparisonapi.v1.models

data class ComparisonDiffSegmentDto(
		val offset: Int? = null,
		val length: Int? = null,
		val removed: String? = null)
