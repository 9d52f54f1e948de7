/*
 * Nullable integer bounds for a smart media field: left, top, right and bottom margins, width and
 * height.
 */
package com.lansavio.visualcopyapi.v1.models

data class SmartMediaFieldBoundsDto(
    val left: Int? = null,
    val top: Int? = null,
    val rightMargin: Int? = null,
    val bottomMargin: Int? = null,
    val width: Int? = null,
    val height: Int? = null
)
