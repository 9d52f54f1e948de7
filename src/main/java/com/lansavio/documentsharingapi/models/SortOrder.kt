/*
 * Sort key that Jackson serializes as its string value, such as downloadCount.
 */
package com.lansavio.documentsharingapi.models

import com.fasterxml.jackson.annotation.JsonValue

enum class SortOrder(@JsonValue val value: String) {
	TITLE("title"),
	DATE("date"),
	DOWNLOADCOUNT("downloadCount")
}
