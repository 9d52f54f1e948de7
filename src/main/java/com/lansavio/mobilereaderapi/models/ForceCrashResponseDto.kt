/*
 * Response for a forced crash, whose single placeholder string is never null because it has a
 * default.
 */
package com.lansavio.mobilereaderapi.models

data class ForceCrashResponseDto(
    val placeholder: String = ""
)
