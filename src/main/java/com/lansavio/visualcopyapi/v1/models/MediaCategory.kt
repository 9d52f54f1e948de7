/*
 * Defines two media categories, each paired with a string value.
 */
package com.lansavio.visualcopyapi.v1.models

enum class MediaCategory(val value: String) {
    LOGOSMEDIA("LogosMedia"),
    USEROWNEDMEDIA("UserOwnedMedia")
}
