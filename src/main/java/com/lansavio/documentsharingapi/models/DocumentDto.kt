/*
 * Describes one shared document. Every field is nullable and defaults to null, so any field
 * missing from the JSON stays null.
 */
package com.lansavio.documentsharingapi.models

data class DocumentDto(
    val documentId: String? = null,
    val revision: Long? = null,
    val modifiedDate: String? = null,
    val title: String? = null,
    val creator: UserDto? = null,
    val modifier: UserDto? = null,
    val collaborationGroup: GroupDto? = null,
    val kind: DocumentKindDto? = null,
    val downloadCount: Int? = null
)
