/*
 * Wraps the prayer list sent back after an update; it may be null.
 */
package com.lansavio.prayersapi.models

data class UpdatePrayerListResponseDto(
    val prayerList: PrayerListDto? = null
)
