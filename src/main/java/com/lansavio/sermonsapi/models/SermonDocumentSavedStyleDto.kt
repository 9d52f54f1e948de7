/*
 * Stores a text style: colours and size as strings, plus bold, italic and underline flags.
 */
package com.lansavio.sermonsapi.models

data class SermonDocumentSavedStyleDto(
    val backgroundColor: String? = null,
    val textColor: String? = null,
    val textSize: String? = null,
    val bold: Boolean? = null,
    val italic: Boolean? = null,
    val underline: Boolean? = null,
)
