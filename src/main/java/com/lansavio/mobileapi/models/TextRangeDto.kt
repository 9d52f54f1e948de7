/*
 * Optional indexed offset and length, each null unless set.
 */
package com.lansavio.mobileapi.models

data class TextRangeDto(
    val indexedOffset: Int? = null,
    val indexedLength: Int? = null,
)
