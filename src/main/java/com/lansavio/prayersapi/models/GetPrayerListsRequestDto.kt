/*
 * Holds one optional limit for a prayer-list request, defaulting to null.
 */
package com.lansavio.prayersapi.models

data class GetPrayerListsRequestDto(
    val limit: Int? = null
)
