/*
 * Export record with four optional string fields, each defaulting to null.
 */
package com.lansavio.sermonsapi.models

data class ExportDto(
    val kind: String? = null,
    val id: String? = null,
    val date: String? = null,
    val proclaimServiceItemMapping: String? = null
)
