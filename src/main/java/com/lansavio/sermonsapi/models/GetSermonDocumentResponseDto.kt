/*
 * Wraps one nullable sermon document, which is null unless supplied.
 */
package com.lansavio.sermonsapi.models

data class GetSermonDocumentResponseDto (
    val sermon: SermonDocumentDto? = null
)
