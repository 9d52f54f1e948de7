/*
 * Holds a query result: a nullable total, an item list and a facet list.
 */
package com.lansavio.visualcopyapi.v1.models

data class GetMediaItemsResponseDto(
    val total: Int? = null,
    val items: List<com.lansavio.visualcopyapi.v1.models.MediaItemDto>? = null,
    val facets: List<com.lansavio.visualcopyapi.v1.models.MediaFacetDto>? = null
)
