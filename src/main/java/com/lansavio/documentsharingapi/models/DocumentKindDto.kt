/*
 * Name and title of a document's kind, each null when absent.
 */
package com.lansavio.documentsharingapi.models

data class DocumentKindDto(
    val name: String? = null,
    val title: String? = null
)
