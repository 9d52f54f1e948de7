/*
 * Identifies a shared resource by id and version, plus optional indexed offset, length and
 * reference.
 */
package com.lansavio.visualcopyapi.v1.models

data class ShareDetailsDto(
    val resourceId: String? = null,
    val resourceVersion: String? = null,
    val indexedOffset: Int? = null,
    val indexedLength: Int? = null,
    val reference: String? = null)
