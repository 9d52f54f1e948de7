/*
 * Three screen levels, each paired with the integer 0, 1 or 2.
 */
package com.solvolio.navigation

enum class ScreenLevel(val value: Int) {
    BELOW_CONTENT(0),
    CONTENT(1),
    ABOVE_CONTENT(2)
}
