/*
 * Pairs a prayer list id with a prayer to add; both default to null.
 */
package com.lansavio.prayersapi.models

data class AddPrayerRequestDto(
    val prayerListId: String? = null,
    val prayer: PrayerDto? = null
)
