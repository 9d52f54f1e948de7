/*
 * Holds a smart media field's font settings as nullable values, each defaulting to null.
 */
package com.lansavio.visualcopyapi.v1.models

data class SmartMediaFieldFontDto(
    val family: String? = null, val color: String? = null, val size: Double? = null, val fontSpacing: Double? = null,
    val weight: String? = null, val style: String? = null, val spacing: Double? = null, val capitals: String? = null
)
