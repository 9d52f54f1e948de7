/*
 * Holds one nullable content string; leaving it out gives null.
 */
package com.lansavio.sermonsapi.models

data class GetSermonContentResponseDto (
    val content: String? = null
)
