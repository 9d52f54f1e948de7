/*
 * Wraps one nullable content string that is left null when omitted.
 */
package com.lansavio.sermonsapi.models

data class GetSermonRichTextContentResponseDto (
    val content: String? = null
)
