/*
 * Wraps one nullable text string, null by default.
 */
package com.lansavio.sermonsapi.models

data class ScanForReferencesRequestDto(
    val text: String? = null,
)
