/*
 * Request pairing an optional word list with an optional language, both null when omitted.
 */
package com.lansavio.mobilereaderapi.models

data class RemoveStopWordsRequestDto(
    val words: List<String>? = null,
    val language: String? = null
)
