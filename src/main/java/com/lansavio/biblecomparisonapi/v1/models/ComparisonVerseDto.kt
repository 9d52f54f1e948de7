/*
 * Pairs one verse reference with a nullable list of per-resource comparisons.
 */
package com.lansavio.biblecomparisonapi.v1.models

data class ComparisonVerseDto(
    val reference: BibleReferenceDto? = null,
    val resources: List<ComparisonResourceDto>? = null,
)
