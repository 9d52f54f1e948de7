/*
 * Collects request parameters for a comparison; resources and reference are plain strings, and
 * every field defaults to null.
 */
package com.lansavio.biblecomparisonapi.v1.models

data class GetComparisonRequestDto(
    val baseResource: String? = null,
    val resources: String? = null,
    val reference: String? = null,
    val limit: Int? = null,
    val ignoreCase: Boolean? = null,
    val ignorePunctuation: Boolean? = null,
    val ignoreMarks: Boolean? = null,
    val interlinear: Boolean? = null,
)
