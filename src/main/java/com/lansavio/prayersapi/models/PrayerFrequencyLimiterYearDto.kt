/*
 * Wraps a yearly rule's date, kept as an unparsed nullable String.
 */
package com.lansavio.prayersapi.models

data class PrayerFrequencyLimiterYearDto(
    val specificDate: String? = null
)
