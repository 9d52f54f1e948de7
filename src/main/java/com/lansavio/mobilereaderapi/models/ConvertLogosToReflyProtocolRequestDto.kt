/*
 * Request holding one optional url, null by default, for Logos-to-Refly conversion.
 */
package com.lansavio.mobilereaderapi.models

data class ConvertLogosToReflyProtocolRequestDto(
    val url: String? = null
)
