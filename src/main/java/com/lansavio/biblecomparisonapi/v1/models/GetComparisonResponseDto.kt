/*
 * Carries comparison results, the current reference, and neighbouring references as plain strings.
 */
package com.lansavio.biblecomparisonapi.v1.models

data class GetComparisonResponseDto(
    val nextReference: String? = null,
    val previousReference: String? = null,
    val reference: BibleReferenceDto? = null,
    val comparisons: List<ComparisonDataDto>? = null,
)
