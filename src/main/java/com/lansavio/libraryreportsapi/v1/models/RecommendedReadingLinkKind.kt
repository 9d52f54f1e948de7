/*
 * Maps each link kind to the exact string that Jackson reads and writes through the value field.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonValue

enum class RecommendedReadingLinkKind (
    @field:JsonValue val value: String
) {
    CITATION("Citation"),
    RESOURCEAVAILABLE("ResourceAvailable"),
    RESOURCENOTAVAILABLE("ResourceNotAvailable"),
    WEBLINK("Weblink"),
    /**
     * When Jackson's read-unknown-enum-values-using-default-value feature is on, any unmatched
     * string becomes UNKNOWN, and without it such a string fails to deserialize.
     */
    @JsonEnumDefaultValue
    UNKNOWN("unknown");
}
