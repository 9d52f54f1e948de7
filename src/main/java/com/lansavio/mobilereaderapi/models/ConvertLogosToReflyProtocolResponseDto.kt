/*
 * Response holding one optional url, null by default, returned from Logos-to-Refly conversion.
 */
package com.lansavio.mobilereaderapi.models

data class ConvertLogosToReflyProtocolResponseDto(
    val url: String? = null
)
