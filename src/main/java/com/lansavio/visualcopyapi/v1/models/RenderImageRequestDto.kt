/*
 * Optional target width, height and field values for an image render request.
 */
package com.lansavio.visualcopyapi.v1.models

data class RenderImageRequestDto(
    val desiredWidth: Int? = null,
    val desiredHeight: Int? = null,
    val items: List<SmartMediaFieldValueDto>? = null)
