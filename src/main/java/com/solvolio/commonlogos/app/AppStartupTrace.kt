/*
 * Times app startup, app initialization and model initialization with Firebase Performance traces
 * and logs the durations. starting must run first, because it sets startMillis and opens the
 * startup trace. The startup trace is stopped and sent at most once. It is sent only if the first
 * worksheet is of kind "Resource" and its first display is LogosResourceDisplay, and the two check
 * functions must settle this before ready is called.
 */
package com.solvolio.commonlogos.app

import android.util.Log
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.solvolio.commonlogos.LogosServices

object AppStartupTrace
{
    // Trace and calculate startup time.  Start timing early in app lifetime.
    private lateinit var startupTrace: Trace
    // These lateinit traces fail on access if a finished function is called before its matching
    // starting function.
    private lateinit var appInitializationTrace: Trace
    private lateinit var modelInitializationTrace: Trace

    // A value of -1 means not yet recorded, and tryToSendStartupTraceToFirebase will not send
    // while either time is still -1.
    private var startMillis = -1L
    private var readyMillis = -1L
    private var okToSendStartupTime = false
    private var sentStartupTime = false
    private var firstWorksheet = true  // We only trace the first Worksheet and its first resource
    private var firstResourceDisplay = true
    private var firstWorksheetValid = false

    private var startModelMillis = -1L

    fun starting()
    {
        startMillis = System.currentTimeMillis()
        startupTrace = FirebasePerformance.getInstance().newTrace("logos_startup_trace")
        startupTrace.start()
    }

    /**
     * Call this function when the application is considered "ready".  A time stamp is made here. To
     * calculate the startup time, subtract this time stamp from the "starting" time stamp.
     */
    fun ready()
    {
        // Only the first call records a time. If the display checks have not allowed sending by
        // then, later calls cannot send either.
        if (readyMillis == -1L)
        {
            readyMillis = System.currentTimeMillis()
            if (okToSendStartupTime)
            {
                tryToSendStartupTraceToFirebase()
            }
        }
    }

    fun checkFirstWorksheetValidForTracing(worksheetKind: String?)
    {
        if (firstWorksheet)
        {
            firstWorksheet = false
            // Only the very first worksheet decides; later calls change nothing.
            firstWorksheetValid = worksheetKind == "Resource"
        }
    }

    fun checkFirstResourceDisplayValidForTracing(displayClassName: String)
    {
        if (firstWorksheetValid)
        {
            if (firstResourceDisplay)
            {
                firstResourceDisplay = false
                // This runs only once, and only after a valid first worksheet, so a different
                // first display class disables sending for the rest of the run.
                okToSendStartupTime = displayClassName == "LogosResourceDisplay"
            }
        }
    }

    private fun tryToSendStartupTraceToFirebase()
    {
        if (sentStartupTime)
        {
            return
        }

        // all start-up criteria must be met before we trace
        if (startMillis <= -1L) return
        if (readyMillis <= -1L) return

        sentStartupTime = true
        // Milliseconds become seconds; for example, a start at 1200 and a ready at 3700 give 2.5.
        val startupTime = (readyMillis - startMillis) / 1000.0f
        Log.d("AppStartupTrace", "Startup time: $startupTime")

        // Add these bins of resource counts to help with graphs
        val libraryCatalog = LogosServices.getLibraryCatalog()
        val resourceCount = libraryCatalog.getResourceCount()
        startupTrace.putAttribute("resource_count_range", getResourceCountRange(resourceCount))

        startupTrace.putAttribute("core_count", Runtime.getRuntime().availableProcessors().toString())
        startupTrace.stop()
    }

    // Buckets counts for grouping in graphs. For example, 4200 falls in "1,000..5,000", and a
    // negative count gives "unknown".
    private fun getResourceCountRange(resourceCount: Int): String
    {
        return when(resourceCount)
        {
            in 0..1000 -> "0-1,000"
            in 1001..5000 -> "1,000..5,000"
            in 5001..10000 -> "5,000..10,000"
            in 10001..20000 -> "10,000..20,000"
            in 20001..50000 -> "20,000..50,000"
            in 50001..100000 -> "50,000..100,000"
            in 100001..Int.MAX_VALUE -> "100,000+"
            else -> "unknown"
        }
    }

    fun startingAppInitialization()
    {
        appInitializationTrace = FirebasePerformance.getInstance().newTrace("logos_app_initialization")
        appInitializationTrace.start()
    }

    fun finishedAppInitialization()
    {
        // Measured from startMillis, not from startingAppInitialization, so the time includes
        // everything since starting.
        val time = System.currentTimeMillis() - startMillis
        Log.d("AppStartupTrace", "App init time: ${time / 1000.0}")
        appInitializationTrace.stop()
    }

    fun startingModelInitialization()
    {
        startModelMillis = System.currentTimeMillis()
        modelInitializationTrace = FirebasePerformance.getInstance().newTrace("logos_model_initialization")
        modelInitializationTrace.start()
    }

    fun finishedModelInitialization()
    {
        val time = System.currentTimeMillis() - startModelMillis
        Log.d("AppStartupTrace", "Model init time: ${time / 1000.0}")
        modelInitializationTrace.stop()
    }
}
