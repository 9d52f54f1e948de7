package com.lansavio.biblecomparisonapi.v1.models

/**
 * A segment in an interlinear comparison row.
 */
data class InterlinearComparisonSegmentDto (
        /* Text of the segment representing either a word or a phrase. */
        val text: String? = null,
        /* A list of word numbers composing the source segment. */
        val wordNumbers: List<String>? = null,
        /* The word's lemma. */
        val lemma: String? = null,
        /* The word's ordinal. */
        val ordinal: Int? = null,
        /* The word's morph. */
        val morph: String? = null,
        /* Indicates whether or not the ordinal should be shown. */
        val showOrdinal: Boolean? = null
)
