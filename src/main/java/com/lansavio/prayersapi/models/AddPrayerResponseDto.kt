/*
 * Response for adding a prayer, holding one string field that has a default value.
 */
package com.lansavio.prayersapi.models

data class AddPrayerResponseDto(
    val placeholder: String = ""
)
