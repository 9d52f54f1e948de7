/*
 * Request carrying an optional title for a new prayer list, null by default.
 */
package com.lansavio.prayersapi.models

data class CreatePrayerListRequestDto(
    val title: String? = null
)
