/*
 * Holds one nullable id that defaults to null, so the constructor needs no arguments.
 */
package com.lansavio.sermonsapi.models

data class GetSermonContentRequestDto (
    val id: String? = null
)
