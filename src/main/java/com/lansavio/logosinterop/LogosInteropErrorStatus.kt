/*
 * Lists error statuses; JsonValue makes each serialize as its lowercase string, which toString
 * also returns.
 */
package com.lansavio.logosinterop

import com.fasterxml.jackson.annotation.JsonValue
import com.solvolio.utility.KeepForProguard

@KeepForProguard
enum class LogosInteropErrorStatus(@field:JsonValue val kind: String) {
    NONE("none"),
    CANCELED("canceled");
    override fun toString(): String {
        return kind
    }
}
