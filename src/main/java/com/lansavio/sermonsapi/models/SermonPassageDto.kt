/*
 * Groups a passage's reference, resource and display options, each optional.
 */
package com.lansavio.sermonsapi.models

data class SermonPassageDto(
    val reference: SermonReferenceDto? = null,
    val resource: SermonResourceDto? = null,
    val options: SermonPassageOptionsDto? = null,
)
