/*
 * Pairs a text range with header, sub-header and rich-text link strings, each defaulting to empty.
 */
package com.solvolio.digitallibrary

data class ContextualizedRange(
    val textRange: LogosResourceTextRange,
    val header: String = "",
    val subHeader: String = "",
    val richTextLinks: String = "",
    private val isRightToLeft: Boolean = false,
)
