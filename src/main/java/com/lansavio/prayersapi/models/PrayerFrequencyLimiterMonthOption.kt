/*
 * Names two monthly rule kinds; Jackson reads and writes each constant as its value string, not
 * its name.
 */
package com.lansavio.prayersapi.models

import com.fasterxml.jackson.annotation.JsonValue

enum class PrayerFrequencyLimiterMonthOption(
    @field:JsonValue
    val value: String?
) {
    DAYNUMBER("dayNumber"),
    ORDINALWEEKDAY("ordinalWeekday")
}
