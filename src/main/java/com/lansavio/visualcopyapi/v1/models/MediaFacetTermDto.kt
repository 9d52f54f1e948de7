/*
 * Pairs a facet term's value with display text; both default to null.
 */
package com.lansavio.visualcopyapi.v1.models

data class MediaFacetTermDto(
    val value: String? = null,
    val display: String? = null
)
