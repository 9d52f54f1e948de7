package com.lansavio.sermonsapi.models

/** Style settings for slide group media. */
data class SlideGroupMediaStyleDto(
    val fontWeight: String? = null,
    val fontStyle: String? = null,
    val fontCapitals: String? = null,
    val fontFamily: String? = null,
    val fontColor: String? = null,
    val fontSize: Double? = null,
    val fontSpacing: Double? = null,
    val opacity: Double? = null,
    val rotation: Double? = null,
    val horizontalAlignment: String? = null,
    val verticalAlignment: String? = null,
    val topMargin: Int? = null,
    val bottomMargin: Int? = null,
    val leftMargin: Int? = null,
    val rightMargin: Int? = null,
    val lineHeight: Double? = null,
    val lineHeight2: Double? = null,
    val height: Int? = null,
    val width: Int? = null,
)
