/*
 * Describes one prayer with nullable fields, dates held as strings, and an optional
 * PrayerFrequencyDto schedule.
 */
package com.lansavio.prayersapi.models

data class PrayerDto(
    val id: String? = null,
    val prayerListId: String? = null,
    val userId: String? = null,
    val prayerOwner: Boolean? = null,
    val title: String? = null,
    val notes: String? = null,
    val answer: String? = null,
    val tags: List<String>? = null,
    val status: PrayerStatus? = null,
    val lastPrayed: String? = null,
    val modified: String? = null,
    val repeats: Boolean = false,
    val needsPrayerToday: Boolean? = null,
    val todaysPrayer: Boolean? = null,
    val frequency: PrayerFrequencyDto? = null
)
