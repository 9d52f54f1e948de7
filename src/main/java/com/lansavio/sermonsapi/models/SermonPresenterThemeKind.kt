/*
 * Two presenter themes whose Jackson form is the lowercase value string.
 */
package com.lansavio.sermonsapi.models

import com.fasterxml.jackson.annotation.JsonValue

enum class SermonPresenterThemeKind(@JsonValue val value: String) {
    LIGHT("light"),
    DARK("dark"),
}
