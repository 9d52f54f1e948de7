/*
 * Pairs a raw reference string with a text form, both optional.
 */
package com.lansavio.sermonsapi.models

data class SermonReferenceDto(
    val raw: String? = null,
    val text: String? = null,
)
