/*
 * Two text flow directions, each carrying a lowercase string value.
 */
package com.lansavio.biblecomparisonapi.v1.models

enum class FlowDirectionKind(val value: String) {
    RTL("rtl"),

    LTR("ltr"),
}
