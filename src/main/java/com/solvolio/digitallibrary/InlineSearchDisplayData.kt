package com.solvolio.digitallibrary

data class InlineSearchDisplayData(
    val contextualizedRanges: List<ContextualizedRange>,
    val showTitle: Boolean,
)
