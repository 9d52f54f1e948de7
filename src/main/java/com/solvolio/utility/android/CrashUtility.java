/*
 * Forwards log messages, warnings and caught exceptions to the crash report manager obtained from
 * LogosServices, dropping them without error when none is available, and reports free device
 * memory through the system ActivityManager.
 */
package com.solvolio.utility.android;

import android.app.ActivityManager;
import android.content.Context;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.reporting.CrashReportManagerBase;
import com.solvolio.utility.UsedByNative;

/**
 * Reporting utilities for crashes, warnings, and so on.
 */
@UsedByNative public final class CrashUtility
{
    public static void logMessage(int priority, String tag, String message)
    {
        CrashReportManagerBase crashReportManager = LogosServices.getCrashReportManager();
        // The manager is fetched on every call rather than cached, so reports go to whichever
        // manager LogosServices holds at that moment; with none, the message is discarded, not
        // queued.
        if (crashReportManager != null) crashReportManager.logMessage(priority, tag, message);
    }

    public static void reportWarning(int priority, String tag, String message)
    {
        CrashReportManagerBase crashReportManager = LogosServices.getCrashReportManager();
        if (crashReportManager != null) crashReportManager.reportWarning(priority, tag, message);
    }

    public static void reportCaughtException(Throwable exception)
    {
        CrashReportManagerBase crashReportManager = LogosServices.getCrashReportManager();
        if (crashReportManager != null) crashReportManager.reportException(exception);
    }

    public static long getAvailableMemory()
    {
        ActivityManager mgr = (ActivityManager)ApplicationUtility.getApplicationContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
        // Returns -1 as a sentinel when the activity service is unavailable, distinct from any
        // real memory amount.
        if (mgr == null) return -1;

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place; availMem is in bytes.
        mgr.getMemoryInfo(info);
        return info.availMem;
    }

    // Private constructor to prevent instantiation.
    private CrashUtility() {}
}
