/*
 * Request holding the id of the prayer list to delete, null by default.
 */
package com.lansavio.prayersapi.models

data class DeletePrayerListRequestDto(
    val id: String? = null
)
