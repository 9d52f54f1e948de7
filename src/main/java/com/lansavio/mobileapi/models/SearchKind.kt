/*
 * Two search kinds, which Jackson serializes as their value strings.
 */
package com.lansavio.mobileapi.models

import com.fasterxml.jackson.annotation.JsonValue

enum class SearchKind(@field:JsonValue val value: String) {
    BASIC("basic"),
    BIBLE("bible"),
}
