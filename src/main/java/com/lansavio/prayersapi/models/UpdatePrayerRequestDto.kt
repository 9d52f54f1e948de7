/*
 * Pairs one prayer with a list id in an update request; both may be null.
 */
package com.lansavio.prayersapi.models

data class UpdatePrayerRequestDto(
    val prayerListId: String? = null,
    val prayer: PrayerDto? = null
)
