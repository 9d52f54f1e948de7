/*
 * Response wrapping the fetched prayer list, which is null unless one is supplied.
 */
package com.lansavio.prayersapi.models

data class GetPrayerListResponseDto(
    val prayerList: PrayerListDto? = null
)
