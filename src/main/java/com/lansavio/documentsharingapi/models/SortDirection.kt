/*
 * Sort direction that Jackson serializes as its lowercase string value, such as ascending.
 */
package com.lansavio.documentsharingapi.models

import com.fasterxml.jackson.annotation.JsonValue

enum class SortDirection(@JsonValue val value: String) {
	ASCENDING("ascending"),
	DESCENDING("descending")
}
