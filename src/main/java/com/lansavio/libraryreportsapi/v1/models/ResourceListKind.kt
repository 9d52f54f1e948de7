/*
 * Lists the resource list kinds, each serialized as its string value.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonValue

/**
 * Enum for ResourceListKind
 */
@Suppress("unused")
enum class ResourceListKind(@JsonValue val value: String?) {
    EVERYTHING("everything"),
    ALLRESOURCES("allResources"),
    TOPBIBLES("topBibles"),
    /**
     * Jackson maps unrecognized strings here only when reading unknown enum values as the default
     * is enabled.
     */
    @JsonEnumDefaultValue()
    UNKNOWN("unknown");
}
