/*
 * Reply model for connect; its one field takes its default when the reply omits it.
 */
package com.lansavio.documentsharingapi.models

data class ConnectResponseDto(
    val placeholder: String = ""
)
