/*
 * Days of the week for prayer schedules; Jackson writes each constant as its lowercase value
 * string, not as the constant name.
 */
package com.lansavio.prayersapi.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Sunday first: callers index values() by Calendar.DAY_OF_WEEK - 1 and store the ordinal, so the
 * order must stay as it is.
 */
enum class PrayerFrequencyDayOfWeek(
    @field:JsonValue
    val value: String?
) {
    SUNDAY("sunday"),
    MONDAY("monday"),
    TUESDAY("tuesday"),
    WEDNESDAY("wednesday"),
    THURSDAY("thursday"),
    FRIDAY("friday"),
    SATURDAY("saturday")
}
