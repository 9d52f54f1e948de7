/*
 * Request pairing a proposed title with a prayer list id; both are nullable.
 */
package com.lansavio.prayersapi.models

data class GenerateUniqueTitleRequestDto(
    val proposedTitle: String? = null,
    val prayerListId: String? = null
)
