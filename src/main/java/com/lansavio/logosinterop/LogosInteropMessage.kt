/*
 * Holds one bridge message; id pairs a response or error with its request.
 */
package com.lansavio.logosinterop

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class LogosInteropMessage(
        val id: String,
        val kind: LogosInteropKind,
        val name: String,
        var data: String? = null
)
