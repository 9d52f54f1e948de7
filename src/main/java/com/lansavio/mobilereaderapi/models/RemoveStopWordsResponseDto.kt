/*
 * Response carrying the optional resulting word list, null when omitted.
 */
package com.lansavio.mobilereaderapi.models

data class RemoveStopWordsResponseDto(
    val words: List<String>? = null
)
