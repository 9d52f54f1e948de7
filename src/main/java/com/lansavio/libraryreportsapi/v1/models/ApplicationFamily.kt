/*
 * Maps each application family to the exact string that Jackson writes and reads through value.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonValue

/**
 * Enumeration of application families.
 */
enum class ApplicationFamily(@field:JsonValue val value: String) {
    LOGOS("Logos"),
    VERBUM("Verbum"),
    /**
     * Unrecognized strings map here only when the mapper enables
     * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE.
     */
    @JsonEnumDefaultValue
    UNKNOWN("unknown");
}
