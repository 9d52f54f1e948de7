package com.solvolio.digitallibrary

/**
 * Pairs a value string with how often it occurs.
 */
data class ValueCount(
    val value: String,
    /** How many value instances. */
    val count: Int,
)
