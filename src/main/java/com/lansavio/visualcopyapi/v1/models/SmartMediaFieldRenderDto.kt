/*
 * Groups a smart media field's render settings, nesting a font object and a bounds object.
 */
package com.lansavio.visualcopyapi.v1.models

/**
 * Each property defaults to null, so callers can construct it with any subset of settings.
 */
data class SmartMediaFieldRenderDto(
    val font: com.lansavio.visualcopyapi.v1.models.SmartMediaFieldFontDto? = null,
    val opacity: Double? = null,
    val rotation: Double? = null,
    val lineHeight: Double? = null,
    val lineHeight2: Double? = null,
    val horizontalAlignment: String? = null,
    val verticalAlignment: String? = null,
    val bounds: SmartMediaFieldBoundsDto? = null
)
