/*
 * Response data class holding one string field that has a default value.
 */
package com.lansavio.prayersapi.models

data class UpdatePrayerResponseDto(
    val placeholder: String = ""
)
