package com.lansavio.biblecomparisonapi.v1.models

/**
 * Specifies which differentiating characteristics should be ignored when comparing text.
 */
data class IgnoreSettingsDto (
        /* True if the algorithm should ignore LowerCase and UpperCase when comparing the text. */
        val ignoreCase: Boolean? = null,
        /* True if the algorithm should ignore any diacritics when comparing the text. */
        val ignoreMarks: Boolean? = null,
        /* True if the algorithm should ignore punctuation when comparing text. */
        val ignorePunctuation: Boolean? = null
)
