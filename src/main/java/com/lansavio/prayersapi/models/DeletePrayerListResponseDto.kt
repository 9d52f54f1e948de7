/*
 * Response for deleting a prayer list, with a single defaulted string field.
 */
package com.lansavio.prayersapi.models

data class DeletePrayerListResponseDto(
    val placeholder: String = ""
)
