/*
 * Two options for how a screen's history tag is treated.
 */
package com.solvolio.navigation

enum class ScreenHistoryTagBehavior {
    REMOVE_OTHERS_WITH_SAME_TAG,

    IGNORE_TAG,
}
