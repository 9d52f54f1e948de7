/*
 * Share request pairing an id and its details with field values, all nullable.
 */
package com.lansavio.visualcopyapi.v1.models

data class ShareRequestDto(
    val id: String? = null,
    val details: ShareDetailsDto? = null,
    val items: List<SmartMediaFieldValueDto>? = null)
