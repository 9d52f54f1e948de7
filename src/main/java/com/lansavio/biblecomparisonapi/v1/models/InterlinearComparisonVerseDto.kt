package com.lansavio.biblecomparisonapi.v1.models

/**
 * A verse containing interlinear comparison.
 */
data class InterlinearComparisonVerseDto (
        /* Bible reference for the given verse. */
        val reference: BibleReferenceDto? = null,
        /* Resource references contained in the comparison. */
        val resources: List<InterlinearResourceReferenceDto>? = null,
        /* Columns contained in the interlinear comparison. */
        val columns: List<InterlinearComparisonColumnDto>? = null
)
