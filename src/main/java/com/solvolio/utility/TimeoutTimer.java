package com.solvolio.utility;

import android.os.SystemClock;

/**
 * A timer that can be reset and that ticks down to its timeout. Use the <code>isTimedOut</code>
 * function to determine whether the timer has expired.
 */
public final class TimeoutTimer {
    /**
     * This stores the timeout duration in milliseconds, not an absolute deadline. Long.MAX_VALUE
     * marks a timer that never times out.
     */
    private long m_timeoutTicks;
    private long m_startTickCount;

    /**
     * Creates a timeout timer that times out immediately, e.g., a timer created in the default state
     * will always return {@code true} for {@code isTimedOut} and {@code 0} for {@code
     * getRemainingMilliseconds}.
     */
    public TimeoutTimer() {
        reset(0);
    }

    /**
     * @param millisecondsUntilTimeout Specify a timeout to create a timer that times out, or use
     * <code>Long.MAX_VALUE</code> to create a timer that never times out.
     */
    public TimeoutTimer(long millisecondsUntilTimeout) {
        reset(millisecondsUntilTimeout);
    }

    public boolean isTimedOut() {
        return getRemainingMilliseconds() == 0L;
    }

    public boolean isInfinite() {
        return m_timeoutTicks == Long.MAX_VALUE;
    }

    /**
     * @return the number of milliseconds until timeout, 0 when timed out, or the maximum number of
     * milliseconds if created with <code>Long.MAX_VALUE</code>.
     */
    public long getRemainingMilliseconds() {
        // Checked first so that the subtraction below never runs for an infinite timer.
        if (m_timeoutTicks == Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }

        long elapsedMilliseconds = SystemClock.elapsedRealtime() - m_startTickCount;
        // Clamped at zero, so isTimedOut stays true after expiry. The elapsedRealtime clock is
        // monotonic, so it is unaffected by wall-clock changes.
        return Math.max(0, m_timeoutTicks - elapsedMilliseconds);
    }

    /**
     * @return elapsed milliseconds since last {@link #reset(long)} call
     */
    public long getElapsedMilliseconds() {
        return SystemClock.elapsedRealtime() - m_startTickCount;
    }

    /**
     * Reset the timer with a new timeout value and a new start tick count.
     */
    public void reset(long millisecondsUntilTimeout) {
        // A value of 0 is allowed and makes the timer time out at once.
        if (millisecondsUntilTimeout < 0) {
            throw new IllegalArgumentException("Time until timeout cannot be negative.");
        }
        m_timeoutTicks = millisecondsUntilTimeout;
        m_startTickCount = SystemClock.elapsedRealtime();
    }
}
