/*
 * Wraps a nullable list of PrayerListDto, so null and empty stay distinct.
 */
package com.lansavio.prayersapi.models

data class GetPrayerListsResponseDto(
    val prayerLists: List<PrayerListDto>? = null
)
