/*
 * Carries monthly recurrence settings; every field is nullable and defaults to null when omitted.
 */
package com.lansavio.prayersapi.models

data class PrayerFrequencyLimiterMonthDto(
    val option: PrayerFrequencyLimiterMonthOption? = null,
    val dayOfMonth: Int? = null,
    val ordinalDayInMonth: Int? = null,
    val dayOfWeekInMonth: PrayerFrequencyDayOfWeek? = null
)
