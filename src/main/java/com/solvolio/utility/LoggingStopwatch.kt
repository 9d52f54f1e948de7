/*
 * Pairs a Guava Stopwatch with a log tag. start() restarts it from zero, and both stop and logTime
 * write a warning-level log line by putting the stopwatch's text form into the caller's format
 * string.
 */
package com.solvolio.utility

import android.util.Log
import com.google.common.base.Stopwatch
import java.util.concurrent.TimeUnit

class LoggingStopwatch internal constructor(private val m_tag: String)
{
    private val stopwatch = Stopwatch.createUnstarted()

    fun start() = apply {
        if(stopwatch.isRunning)
            stopwatch.reset()

        stopwatch.start()
    }

    /**
     * Returns the elapsed milliseconds, or -1 if the stopwatch was not running, and logs in both
     * cases.
     */
    fun stop(formatString: String): Long {
        val time = if(stopwatch.isRunning)
            stopwatch.stop().elapsed(TimeUnit.MILLISECONDS)
        else
            -1L

        logTime(formatString)
        return time
    }

    fun logTime(formatString: String) {
        val message = java.lang.String.format(formatString, stopwatch.toString())
        Log.w(m_tag, message)
    }

    companion object {
        @JvmStatic
        fun start(tag: String?): LoggingStopwatch {
            return LoggingStopwatch(tag ?: "LoggingStopwatch").start()
        }
    }
}
