/*
 * Describes an error by name and message, with a status that defaults to none.
 */
package com.lansavio.logosinterop

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class LogosInteropErrorData(
        val name: String,
        val message: String,
        val status: LogosInteropErrorStatus = LogosInteropErrorStatus.NONE
)
