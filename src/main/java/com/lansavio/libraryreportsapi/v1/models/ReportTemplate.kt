package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonValue

/**
Enum indicating the template of a report
 */
public enum class ReportTemplate(
    @field:JsonValue
    val value: String
) {
    /**
     * Only FACTBOOK is a concrete template; UNKNOWN is the default target for values this enum
     * does not list.
     */
    FACTBOOK("factbook"),
    @JsonEnumDefaultValue
    UNKNOWN("unknown");
}
