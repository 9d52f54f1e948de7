/*
 * Holds optional lectionary details tied to a resource; every field defaults to null.
 */
package com.lansavio.sermonsapi.models

data class LectionaryInfoDto(
    val resourceId: String? = null,
    val reference: String? = null,
    val lectionaryDay: String? = null,
    val lectionarySeason: String? = null,
    val lectionaryYear: String? = null,
)
