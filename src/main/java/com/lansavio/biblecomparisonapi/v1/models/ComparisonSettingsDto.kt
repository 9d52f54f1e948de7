/*
 * Wraps optional ignore settings; a default instance leaves them null.
 */
package com.lansavio.biblecomparisonapi.v1.models

data class ComparisonSettingsDto(
    val ignoreSettings: IgnoreSettingsDto? = null,
)
