/*
 * Turns activity start and stop callbacks into three listener events by keeping a count of started
 * activities and an active flag. Deactivation posts m_inactivityRunnable on a main-looper handler
 * with a five-minute delay, and the next activation removes it, so only an unbroken absence ends
 * the session. The callbacks and the runnable all run on the main looper, so the count and flags
 * are read and written without locks.
 */
package com.solvolio.utility.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the started activities (from the application's activity lifecycle callbacks, on the main
 * thread). The application is activated when the first one starts and deactivated when the last
 * one stops; after it has stayed deactivated for {@link #INACTIVITY_TIMEOUT_MILLIS} the listeners
 * are told of inactivity, and the next activation starts a new session.
 */
public final class SessionManager {

    /**
     * Five minutes: 5 × 60 × 1000 = 300000 ms, computed in int and widened to long.
     */
    public static final long INACTIVITY_TIMEOUT_MILLIS = 5 * 60 * 1000;

    private final Context m_applicationContext;
    /**
     * Copy-on-write, so a listener may add or remove listeners while it is being notified;
     * addIfAbsent keeps one listener from being called twice.
     */
    private final CopyOnWriteArrayList<OnSessionListener> m_listeners = new CopyOnWriteArrayList<>();
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Runnable m_inactivityRunnable = new Runnable() {
        @Override
        public void run() {
            onInactivity();
        }
    };

    private int m_startedActivityCount;
    private boolean m_isActive;
    /**
     * Starts true, so the very first activation reports a new session.
     */
    private boolean m_isNewSession = true;

    public SessionManager(Context applicationContext) {
        // Falls back to the given context when it has no application context.
        m_applicationContext = applicationContext.getApplicationContext() != null
                ? applicationContext.getApplicationContext() : applicationContext;
    }

    public void addListener(OnSessionListener listener) {
        m_listeners.addIfAbsent(listener);
    }

    public void removeListener(OnSessionListener listener) {
        m_listeners.remove(listener);
    }

    public void onActivityStarted(Activity activity) {
        m_startedActivityCount++;
        // Later starts only raise the count: with A started (count 1, listeners told), starting B
        // makes it 2 with no call.
        if (m_isActive)
            return;

        m_handler.removeCallbacks(m_inactivityRunnable);
        m_isActive = true;
        // Read before it is cleared, so a new session is reported once, on the first activation
        // after inactivity.
        boolean newSession = m_isNewSession;
        m_isNewSession = false;
        for (OnSessionListener listener : m_listeners)
            listener.onApplicationActivated(activity, newSession);
    }

    public void onActivityStopped(Activity activity) {
        // Guarded so that a stop without a matching start cannot push the count below zero.
        if (m_startedActivityCount > 0)
            m_startedActivityCount--;

        // An activity recreated for a configuration change starts again at once: the app stays
        // active.
        if (m_startedActivityCount > 0 || !m_isActive || activity.isChangingConfigurations())
            return;

        m_isActive = false;
        for (OnSessionListener listener : m_listeners)
            listener.onApplicationDeactivated(m_applicationContext);
        m_handler.postDelayed(m_inactivityRunnable, INACTIVITY_TIMEOUT_MILLIS);
    }

    private void onInactivity() {
        if (m_isActive)
            return;

        m_isNewSession = true;
        for (OnSessionListener listener : m_listeners)
            listener.onApplicationInactivity(m_applicationContext);
    }
}
