/*
 * Names the three ways a picker screen can be left.
 */
package com.solvolio.workspace

/**
 * How a picker screen was left.
 */
enum class ScreenDismissAction {
    ACTION_REPLACE,
    ACTION_NAVIGATION_CANCELED,
    ACTION_NAVIGATE_BACK
}
