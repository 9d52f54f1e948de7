/*
 * Combines a reference string with a resource and passage options, all nullable and null by
 * default.
 */
package com.lansavio.sermonsapi.models

data class GetTextForReferenceRequestDto (
    val reference: String? = null,

        val resource: SermonResourceDto? = null,

        val options: SermonPassageOptionsDto? = null
)
