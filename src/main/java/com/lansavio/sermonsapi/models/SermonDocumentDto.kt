/*
 * Wraps a sermon's content with a title, and either may be absent.
 */
package com.lansavio.sermonsapi.models

data class SermonDocumentDto(
    val title: String? = null,
    val content: SermonContentDto? = null,
)
