/*
 * Request body for connect; an unset documentId is serialized as JSON null.
 */
package com.lansavio.documentsharingapi.models

data class ConnectRequestDto(
    val documentId: String? = null
)
