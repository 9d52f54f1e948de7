/*
 * Units a prayer's recurrence is counted in, each carrying its JSON string.
 */
package com.lansavio.prayersapi.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * How often a scheduled prayer recurs; JsonValue writes the lowercase string, not the constant name.
 */
enum class PrayerFrequencyLimiterKind(
    @field:JsonValue
    val value: String?
) {
    DAY("day"),
    WEEK("week"),
    MONTH("month"),
    YEAR("year")
}
