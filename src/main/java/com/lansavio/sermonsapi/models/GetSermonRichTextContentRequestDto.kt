/*
 * Holds one nullable id that defaults to null, so an empty constructor call works.
 */
package com.lansavio.sermonsapi.models

data class GetSermonRichTextContentRequestDto (
    val id: String? = null
)
