package com.solvolio.utility.android;

import android.os.Looper;

import com.google.common.base.Preconditions;

/**
 * Utility for methods related to threads.
 */
public final class ThreadUtility {

    /**
     * Verifies that the current thread is not the UI thread and throws an exception if it is.
     */
    public static void verifyThreadIsInBackground() {
        // Throws IllegalStateException from Guava Preconditions when called on the main thread.
        Preconditions.checkState(!isUIThread());
    }

    /**
     * Verifies that the current thread is the UI thread and throws an exception if it is not.
     */
    public static void verifyThreadIsUIThread() {
        Preconditions.checkState(isUIThread());
    }

    /**
     * Returns true if the current thread is the UI thread.
     * @return True if current thread is UI.
     */
    public static boolean isUIThread() {
        // Threads without a looper return null from myLooper, so they count as background threads.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private ThreadUtility() {
        // Disables instantiation.
    }
}
