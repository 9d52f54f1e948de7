package com.solvolio.commonlogos

/**
 * Where a navigation target opens relative to the current screen; MODAL and SIMILAR launch
 * activities.
 */
enum class OpenLocation {
    PREFER_CURRENT,
    REPLACE_CURRENT,
    REPLACE_SECTION_ONE,
    REPLACE_SECTION_TWO,
    NEW_TAB,
    SPLIT_WORKSHEET,

    /**
     * Open an activity that will overlay the current screen with a semi-transparent
     * background.
     */
    MODAL,

    /**
     * Open an activity that will replace the current screen (like [NEW_TAB]).
     * When the user hits the back button on the created screen, the previous screen
     * will be restored instead of going all the way back (like [REPLACE_CURRENT]).
     */
    SIMILAR
}
