/*
 * Wraps one nullable content string, which stays null when not passed in.
 */
package com.lansavio.sermonsapi.models

data class GetPresenterContentResponseDto (
    val content: String? = null
)
