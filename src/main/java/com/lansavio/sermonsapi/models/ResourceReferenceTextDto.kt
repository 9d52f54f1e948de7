/*
 * Bundles a resource, a reference, content items and passage options, each nullable.
 */
package com.lansavio.sermonsapi.models

data class ResourceReferenceTextDto(
    val resource: SermonResourceDto? = null,
    val reference: SermonReferenceDto? = null,
    val content: List<SermonBlockContentItemDto>? = null,
    val options: SermonPassageOptionsDto? = null,
)
