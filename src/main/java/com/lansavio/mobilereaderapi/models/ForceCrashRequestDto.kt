/*
 * Request for a forced crash, carrying an optional log message that defaults to null.
 */
package com.lansavio.mobilereaderapi.models

data class ForceCrashRequestDto(
    val logMessage: String? = null
)
