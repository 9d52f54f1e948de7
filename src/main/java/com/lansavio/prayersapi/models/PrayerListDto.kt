/*
 * Carries a prayer list with its prayers; every field is nullable, and the timestamp stays a
 * String.
 */
package com.lansavio.prayersapi.models

data class PrayerListDto(
    val id: String? = null,
    val title: String? = null,
    val groupId: String? = null,
    val prayers: List<PrayerDto>? = null,
    val lastModified: String? = null
)
