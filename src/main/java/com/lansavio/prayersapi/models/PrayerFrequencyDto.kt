/*
 * Pairs optional start and end date strings with required selected flags, plus an optional
 * limiter.
 */
package com.lansavio.prayersapi.models

data class PrayerFrequencyDto(
    val limiter: PrayerFrequencyLimiterDto? = null,
    val startDateSelected: Boolean,
    val startDate: String? = null,
    val endDateSelected: Boolean,
    val endDate: String? = null
)
