package com.lansavio.biblecomparisonapi.v1.models

/**
 * A row in an interlinear comparison verse.
 */
data class InterlinearComparisonRowDto (
        /* A zero-based index indicating the position of the row. */
        val rowId: Int? = null,
        /* Suggested opacity for the row. */
        val opacity: Double? = null,
        /* Segments contained in the row. */
        val segments: List<InterlinearComparisonSegmentDto>? = null
)
