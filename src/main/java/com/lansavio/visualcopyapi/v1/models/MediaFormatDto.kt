/*
 * Holds a format's width and height plus an optional nested MediaFileDto; every field defaults to
 * null.
 */
package com.lansavio.visualcopyapi.v1.models

data class MediaFormatDto(
    val width: Int? = null,
    val height: Int? = null,
    val file: MediaFileDto? = null
)
