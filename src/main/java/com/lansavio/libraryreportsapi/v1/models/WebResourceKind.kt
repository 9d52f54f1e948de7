/*
 * Maps resource kinds to their JSON strings; because of @JsonValue, Jackson writes and reads each
 * constant by its value, not its name.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonValue

/**
 * The kind of resource.
 */
public enum class WebResourceKind(
    @JsonValue
    public val `value`: String,
) {
    ARTICLE("Article"),
    AUDIOVIDEO("AudioVideo"),
    BOOK("Book"),
    COURSE("Course"),
    /**
     * UNKNOWN is Jackson's fallback for unmatched strings when unknown-enum defaulting is enabled.
     */
    @JsonEnumDefaultValue
    UNKNOWN("unknown");
}
