/*
 * Describes one facet with its field, display text, reference flag and terms, all optional.
 */
package com.lansavio.visualcopyapi.v1.models

data class MediaFacetDto(
    val field: String? = null,
    val display: String? = null,
    val isReference: Boolean? = null,
    val terms: List<com.lansavio.visualcopyapi.v1.models.MediaFacetTermDto>? = null
)
