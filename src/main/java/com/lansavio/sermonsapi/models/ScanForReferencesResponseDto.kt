/*
 * Wraps a nullable list of DetectedReferenceDto entries, null when unset.
 */
package com.lansavio.sermonsapi.models

data class ScanForReferencesResponseDto(
    val references: List<DetectedReferenceDto>? = null,
)
