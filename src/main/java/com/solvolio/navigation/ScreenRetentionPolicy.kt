package com.solvolio.navigation

/**
 * Controls how long a screen and its history are held in memory.
 */
enum class ScreenRetentionPolicy {

    // Screen can be reused in the back stack. For example, pressing back goes back to the previous
    //  instance of a Screen derivative instead of creating a new instance.
    DEFAULT,

    // Keeps the screen and everything in its history in memory.
    KEEP_ALIVE,
}
