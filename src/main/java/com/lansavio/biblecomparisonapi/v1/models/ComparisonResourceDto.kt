/*
 * Holds one resource's side of a comparison: its text, percent difference and diff segments, each
 * nullable and defaulting to null.
 */
package com.lansavio.biblecomparisonapi.v1.models

data class ComparisonResourceDto(
    val resourceReference: BibleReferenceDto? = null,
    val resourceId: String? = null,
    val flowDirection: FlowDirectionKind? = null,
    val primaryResourceLanguage: String? = null,
    val text: String? = null,
    val percentDifference: Double? = null,
    val diffSegments: List<ComparisonDiffSegmentDto>? = null,
)
