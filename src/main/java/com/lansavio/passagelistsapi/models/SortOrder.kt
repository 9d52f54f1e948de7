/*
 * Sort options; @JsonValue makes Jackson write each constant as its value string.
 */
package com.lansavio.passagelistsapi.models

import com.fasterxml.jackson.annotation.JsonValue

enum class SortOrder(@field:JsonValue val value: String) {
    NONE("none"),
    REFERENCE("reference");
}
