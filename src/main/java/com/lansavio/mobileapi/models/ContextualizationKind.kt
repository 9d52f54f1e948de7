/*
 * Context units the service reports; Jackson writes each as its value string.
 */
package com.lansavio.mobileapi.models

import com.fasterxml.jackson.annotation.JsonValue

enum class ContextualizationKind(@JsonValue val value: String) {
    VERSE("verse"),
    PARAGRAPH("paragraph"),
    SENTENCE("sentence"),
    ARTICLE("article")
}
