/*
 * Decides whether the app still needs initialization by comparing a version code stored in the
 * private "App" preferences with the running version. Callers may set the version with
 * setVersionCode, later call onInitialized to record completion and run registered listeners, and
 * query hasInitialized in between. A stored value of 0 (the default when absent) or
 * Integer.MAX_VALUE is never treated as a valid initialized version.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Tracks the initialization status of the app.
 */
public class InitializationManager {
    private final SharedPreferences m_appPrefs;
    private boolean m_hasInitialized;
    private int m_thisVersionCode;
    private List<Runnable> m_initializationListeners;

    public InitializationManager(Context context) {
        m_appPrefs = context.getSharedPreferences("App", Context.MODE_PRIVATE);

        // Until a version code is set, consider the app initialized if any version was initialized before.
        int lastInitializedVersion = getLastInitializedVersion();
        // For example, a stored 12 counts as initialized here, while the default 0 does not.
        m_hasInitialized =
                (lastInitializedVersion != Integer.MAX_VALUE) &&
                (lastInitializedVersion != 0);

        // Seed to max value to effectively ignore the field.
        m_thisVersionCode = Integer.MAX_VALUE;

        m_initializationListeners = Lists.newArrayList();
   }

    public void setVersionCode(Integer versionCode) {
        // The app counts as initialized only if the last initialized version matches this version code.
        int lastInitializedVersion = getLastInitializedVersion();
        m_thisVersionCode = (versionCode == null) ? Integer.MAX_VALUE : versionCode;
        // For example, a stored 12 with versionCode 12 gives true, while versionCode 13 gives
        // false and forces initialization again. A null versionCode maps to MAX_VALUE and so
        // always gives false.
        m_hasInitialized =
                (lastInitializedVersion == m_thisVersionCode) &&
                (lastInitializedVersion != 0) &&
                (lastInitializedVersion != Integer.MAX_VALUE);

        Log.i("InitializationManager", "setVersionCode(), app " +
            (m_hasInitialized ? "already initialized" : "needs initialization") +
            ", lastInitializedVersion=" + lastInitializedVersion + ", m_thisVersionCode=" + m_thisVersionCode);
    }

    public void addInitializationListener(Runnable listener) {
        m_initializationListeners.add(listener);
    }

    public void removeInitializationListener(Runnable listener) {
        m_initializationListeners.remove(listener);
    }

    public boolean hasInitialized() {
        return m_hasInitialized;
    }

    public void onInitialized() {
        Log.i("InitializationManager", "App initialization completed");
        m_hasInitialized = true;

        // Only a real version code is persisted, and only upward. A stored 12 with this version 13
        // writes 13, but a stored 14 with this version 13 leaves 14.
        if (m_thisVersionCode != Integer.MAX_VALUE) {
            int lastInitializedVersion = getLastInitializedVersion();
            int maxVersion = Math.max(lastInitializedVersion, m_thisVersionCode);
            if (maxVersion != lastInitializedVersion) {
                m_appPrefs.edit().putInt("InitializationVersion", maxVersion).apply();
            }
        }

        // Iterates a copy, so a listener can remove itself while running.
        for (Runnable listener : Lists.newArrayList(m_initializationListeners)) {
            listener.run();
        }
    }

    private int getLastInitializedVersion() {
        return m_appPrefs.getInt("InitializationVersion", 0);
    }

    /**
     * After removal getInt returns 0, so a later InitializationManager or setVersionCode call
     * reports not initialized. The current m_hasInitialized is left unchanged.
     */
    public void clearLastInitializedVersion() {
        m_appPrefs.edit().remove("InitializationVersion").apply();
    }
}
