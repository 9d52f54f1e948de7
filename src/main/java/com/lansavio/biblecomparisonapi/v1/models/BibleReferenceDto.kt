/*
 * Holds a Bible reference in raw, rendered and long text forms, all nullable.
 */
package com.lansavio.biblecomparisonapi.v1.models

data class BibleReferenceDto(
		val raw: String? = null,
		val rendered: String? = null,
		val long: String? = null
)
