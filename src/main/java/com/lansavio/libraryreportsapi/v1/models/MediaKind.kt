/*
 * Lists media kinds, which Jackson reads and writes as their value strings, so SLIDESET appears as
 * "SlideSet".
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonValue

enum class MediaKind(@field:JsonValue val value: String?) {
    IMAGE("Image"),
    SLIDESET("SlideSet"),
    VIDEO("Video"),
    AUDIO("Audio"),
    SMARTMEDIA("SmartMedia"),
    INTERACTIVE("Interactive"),
    /**
     * Unrecognized strings map to UNKNOWN only if Jackson's
     * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE feature is enabled.
     */
    @JsonEnumDefaultValue UNKNOWN("unknown");
}
