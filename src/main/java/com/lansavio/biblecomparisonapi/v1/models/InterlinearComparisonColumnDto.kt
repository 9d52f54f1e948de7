package com.lansavio.biblecomparisonapi.v1.models

/**
 * A column in an interlinear comparison verse.
 */
data class InterlinearComparisonColumnDto (
        /* A zero-based index indicating the position of the column. */
        val columnId: Int? = null,
        /* Suggested opacity for the column. */
        val opacity: Double? = null,
        /* Rows contained in the column. */
        val rows: List<InterlinearComparisonRowDto>? = null
)
