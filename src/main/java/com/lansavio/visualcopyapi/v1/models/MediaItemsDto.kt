/*
 * Pairs a nullable list of media items with a nullable list of facets.
 */
package com.lansavio.visualcopyapi.v1.models

data class MediaItemsDto(
    val items: List<MediaItemDto>? = null,
    val facets: List<MediaFacetDto>? = null
)
