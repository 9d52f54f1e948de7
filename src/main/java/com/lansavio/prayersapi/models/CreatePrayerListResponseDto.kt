/*
 * Response wrapping the created prayer list, which is null unless one is supplied.
 */
package com.lansavio.prayersapi.models

data class CreatePrayerListResponseDto(
    val prayerList: PrayerListDto? = null
)
