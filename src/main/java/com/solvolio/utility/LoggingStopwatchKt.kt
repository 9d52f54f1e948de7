@file:JvmName("LoggingStopwatchKt")

package com.solvolio.utility

/**
 * Measures the time it takes to run the given [action] method, and then outputs that value to the specified logging [logMessage].
 */
inline fun <T> logTimeTaken(tag: String, logMessage: String, action: () -> T): T {
    // The finally block logs the time even when action throws, and the exception still propagates.
    val stopwatch = LoggingStopwatch.start(tag)
    return try {
        action()
    } finally {
        stopwatch.logTime(logMessage)
    }
}
