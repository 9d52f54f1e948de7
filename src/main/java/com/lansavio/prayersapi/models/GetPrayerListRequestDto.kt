/*
 * Request holding the id of the prayer list to fetch, null by default.
 */
package com.lansavio.prayersapi.models

data class GetPrayerListRequestDto(
    val id: String? = null
)
