/*
 * Pairs a SermonReferenceDto with an offset and length, all nullable.
 */
package com.lansavio.sermonsapi.models

data class DetectedReferenceDto(
    val reference: SermonReferenceDto? = null,
    val offset: Int? = null,
    val length: Int? = null
)
