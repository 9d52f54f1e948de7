/*
 * Forwards log messages, warnings, exceptions and a user id to FirebaseCrashlytics, but only after
 * initialize has run with collection enabled. Before that, every call is dropped except setUserId,
 * whose value is held and applied during initialize. Initialize also starts the native side and,
 * 5000 ms later on a Timer, installs a process-wide default uncaught exception handler. That
 * handler runs the registered crash listeners and then delegates to the handler that was default
 * before it.
 */
package com.solvolio.readersuite.reporting;

import android.content.Context;
import android.util.Log;

import com.google.common.collect.Lists;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solvolio.commonlogos.reporting.CrashReportManagerBase;
import com.solvolio.commonlogos.reporting.OnCrashingListener;
import com.solvolio.utility.UsedByNative;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** Interfaces to Firebase Crashlytics to report unhandled exceptions from Java code */
@UsedByNative
public class CrashlyticsCrashReportManager extends CrashReportManagerBase {

    /**
     * Listeners run in insertion order when an uncaught exception reaches the installed handler.
     */
    private List<OnCrashingListener> m_listeners = Lists.newArrayList();
    /**
     * Gates every reporting method, and is set only when collection is enabled, so with collection
     * disabled initialize can run again.
     */
    private boolean m_initialized; // whether the FirebaseCrashlytics initialization has occurred
    private String m_userId; // save here a provided userId until initialization occurs
    private static String TAG = "CrashlyticsCrashReportManager";
    /**
     * When false, initialize turns collection off and leaves m_initialized false, so all later
     * reporting calls return early.
     */
    private static boolean enableCrashlytics = true;
    /**
     * Static and shared by all instances; it is captured at install time so the new handler can
     * chain to it.
     */
    private static Thread.UncaughtExceptionHandler s_defaultUncaughtExceptionHandler;
    private static Thread.UncaughtExceptionHandler s_uncaughtExceptionHandler;

    @Override
    public void addOnCrashingListener(OnCrashingListener listener) {
        m_listeners.add(listener);
    }

    @Override
    public void removeOnCrashingListener(OnCrashingListener listener) {
        m_listeners.remove(listener);
    }

    @Override
    public void initialize(Context context) {
        if (m_initialized)
            return;

        // This runs before the enabled check, so Crashlytics is told the flag even in the disabled
        // case.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enableCrashlytics);
        if (enableCrashlytics) {
            // This must be set before setUserId, so that call forwards the stored id to
            // Crashlytics instead of storing it again.
            m_initialized = true;
            if (m_userId != null)
                setUserId(m_userId);
            NativeInit();
            preparePreCrashListener();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        Log.d(TAG, "Shutting down CrashlyticsCrashReportManager");

        if (m_initialized)
            shutdown();
        super.finalize();
    }

    @Override
    public void shutdown() {
        if (m_initialized)
            NativeShutdown();
    }

    @Override
    public void logMessage(int priority, String tag, String message) {
        if (!m_initialized) return;

        // Priority and tag are ignored; only the message text reaches the Crashlytics log.
        FirebaseCrashlytics.getInstance().log(message);
    }

    @Override
    public void reportWarning(int priority, String tag, String message) {
        if (!m_initialized) return;

        FirebaseCrashlytics.getInstance().log(message);
        // The warning is recorded as a non-fatal exception whose stack is trimmed to start at the
        // caller. For example, frames [reportWarning, reportWarning, caller] become [caller].
        Throwable t = new RuntimeException("See FirebaseCrashlytics logging message");
        LinkedList<StackTraceElement> stackList = new LinkedList<StackTraceElement>(Arrays.asList(t.getStackTrace()));
        // Pop off the topmost frames relating to this reportWarning implementation
        while (stackList.peek().getMethodName().equals("reportWarning"))
            stackList.pop();
        // The trace is replaced only when some frames remain after trimming.
        if (stackList.size() > 0)
            t.setStackTrace(stackList.toArray(new StackTraceElement[0]));
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    @Override
    public void reportException(Throwable throwable) {
        if (!m_initialized) return;

        // Exceptions reported before initialize are discarded, not buffered like the user id.
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    @Override
    public void setUserId(String userId) {
        // Only the last id given before initialize is kept.
        if (!m_initialized) {
            m_userId = userId;
            return;
        }

        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    private void preparePreCrashListener() {
        // Install the pre-crash listener after a short delay.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                initializePreCrashListener();
            }
        }, 5000);
    }

    private void initializePreCrashListener() {
        s_defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        s_uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // One try wraps the whole loop, so a throwing listener stops the remaining
                // listeners. Its exception is logged and reported, and the previous handler is
                // still called below.
                try {
                    for (OnCrashingListener listener : m_listeners) {
                        listener.onCrashing();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception caught in crash listener", e);
                    reportException(e);
                }
                s_defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
            }
        };

        // This replaces the default handler for every thread in the process.
        Thread.setDefaultUncaughtExceptionHandler(s_uncaughtExceptionHandler);
    }

    /**
     * Native function to initialize the native side interface to {@code CrashlyticsCrashReportManager}
     */
    private static native void NativeInit();

    /**
     * Native function to release underlying native objects
     */
    private static native void NativeShutdown();
}
