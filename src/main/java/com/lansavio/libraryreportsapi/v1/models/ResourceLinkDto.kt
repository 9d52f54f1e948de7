/*
 * Ties a resource to a title and an integer offset, all nullable.
 */
package com.lansavio.libraryreportsapi.v1.models

@Suppress("unused")
data class ResourceLinkDto(
    val resource: ResourceInfoDto? = null,
    val title: String? = null,
    val offset: Int? = null
)
