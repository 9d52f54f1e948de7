/*
 * Holds optional date, venue and service text, each null by default.
 */
package com.lansavio.sermonsapi.models

data class OccasionInfoDto(
    val date: String? = null,
    val venue: String? = null,
    val service: String? = null,
)
