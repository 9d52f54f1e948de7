/*
 * Carries a list id and title for an update request; both may be null.
 */
package com.lansavio.prayersapi.models

data class UpdatePrayerListRequestDto(
    val id: String? = null,
    val title: String? = null
)
