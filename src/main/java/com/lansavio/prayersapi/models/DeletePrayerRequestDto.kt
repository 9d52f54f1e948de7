/*
 * Pairs a prayer list id with the prayer to delete; both default to null.
 */
package com.lansavio.prayersapi.models

data class DeletePrayerRequestDto(
    val prayerListId: String? = null,
    val prayer: PrayerDto? = null
)
