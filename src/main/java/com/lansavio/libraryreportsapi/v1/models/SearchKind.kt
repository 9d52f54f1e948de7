/*
 * Lists the search kinds, each serialized to JSON as its string value.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonValue

/**
 * Enum for SearchKind
 */
@Suppress("unused")
enum class SearchKind(@JsonValue val value: String?) {
    BASIC("basic"),
    BIBLE("bible"),
    MORPH("morph"),
    /**
     * Jackson uses this for unrecognized strings only when reading unknown enum values as the
     * default is enabled.
     */
    @JsonEnumDefaultValue()
    UNKNOWN("unknown");
}
