/*
 * Holds the optional parameters of a media items query as an immutable data class. Every property
 * defaults to null, so a caller sets only the filters, paging values and flags it needs and leaves
 * the rest unset.
 */
package com.lansavio.visualcopyapi.v1.models

data class GetMediaItemsRequestDto(
    val fields: String? = null,
    val offset: Int? = null,
    val limit: Int? = null,
    val category: com.lansavio.visualcopyapi.v1.models.MediaCategory? = null,
    val resourceId: String? = null,
    val reference: String? = null,
    val query: String? = null,
    val language: String? = null,
    val resourceLocation: String? = null,
    val rendering: String? = null,
    val mediaSetId: String? = null,
    val mediaSeriesId: String? = null,
    val layout: String? = null,
    val includeFacets: Boolean? = null,
    val includeGeneric: Boolean? = null,
    val includeOriginal: Boolean? = null,
    val purposes: List<String>? = null,
    val formatSettings: com.lansavio.visualcopyapi.v1.models.MediaFormatSettingsDto? = null,
    val preferredMediaSetIds: List<String>? = null,
    val preferredMediaSeriesIds: List<String>? = null
)
