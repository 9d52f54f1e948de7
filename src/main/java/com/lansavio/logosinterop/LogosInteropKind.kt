/*
 * Names the four message kinds; JsonValue makes each serialize as its lowercase string, matching
 * toString and the page's expected values.
 */
package com.lansavio.logosinterop

import com.fasterxml.jackson.annotation.JsonValue
import com.solvolio.utility.KeepForProguard

@KeepForProguard
enum class LogosInteropKind(@field:JsonValue val kind: String) {
    REQUEST("request"),
    RESPONSE("response"),
    EVENT("event"),
    ERROR("error");

    override fun toString(): String {
        return kind
    }
}
