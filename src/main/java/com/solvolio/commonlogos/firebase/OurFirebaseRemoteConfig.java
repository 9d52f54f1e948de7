/*
 * Sets up Firebase Remote Config with in-app defaults for two feature flags and picks a minimum
 * fetch interval from a developer-mode switch kept in local preferences. It then starts a timer
 * that fetches and activates remote values at once and again every hour. The flag getters return
 * only the defaults set here until a fetch has activated remote values. fetch may also be called
 * directly. The developer-mode switch is read by initialize, so changing it affects the fetch
 * interval on the next initialize call.
 */
package com.solvolio.commonlogos.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OurFirebaseRemoteConfig {
    private static final String PREFERENCES_NAME = "OurFirebaseRemoteConfig";
    private static final String DEVELOPER_MODE_ENABLED_PREFERENCES_NAME = "DeveloperModeEnabled";

    /**
     * Hourly (3600 seconds), used both as the normal minimum fetch interval and as the timer
     * period below.
     */
    private static final long UPDATE_FREQUENCY_SECONDS = 3600;
    /**
     * Minimum fetch interval in developer mode, so repeated fetches are not held back by the
     * hourly limit.
     */
    private static final long UPDATE_FREQUENCY_SECONDS_DEBUG = 5;

    public static void initialize() {
        final FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();

        // The defaults keep both flags false until a fetch activates remote values; getBoolean
        // also falls back to them for keys the backend lacks.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("enable_inline_search", false);
        defaults.put("enable_factbook_wordlookup", false);
        rc.setDefaultsAsync(defaults);

        long updateFrequencySeconds = OurFirebaseRemoteConfig.getDeveloperModeEnabledPreference() ?
                UPDATE_FREQUENCY_SECONDS_DEBUG :
                UPDATE_FREQUENCY_SECONDS;

        FirebaseRemoteConfigSettings settings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(updateFrequencySeconds)
                        .build();

        rc.setConfigSettingsAsync(settings);

        // A delay of 0 fetches immediately, and later runs come every 3,600,000 ms. Each call to
        // initialize starts its own timer.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(
                createUpdateRemoteConfigTask(),
                0,
                TimeUtility.secondsToMilliseconds(UPDATE_FREQUENCY_SECONDS));
    }

    private static TimerTask createUpdateRemoteConfigTask() {
        return new TimerTask() {
            @Override
            public void run() {
                fetch();
            }
        };
    }

    public static void fetch() {
        final FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        // fetchAndActivate runs asynchronously. The listener logs whether fetched values were
        // newly activated and how many keys are now available.
        rc.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Boolean activated = task.getResult();
                        Log.d(OurFirebaseRemoteConfig.class.getSimpleName(),
                                "Remote config updated: " + activated.booleanValue() + ", map contains "
                                        + rc.getAll().size() + " values.");
                    } else {
                        Log.w(OurFirebaseRemoteConfig.class.getSimpleName(), "Fetch remote config values failed.");
                    }
                });
    }

    private static SharedPreferences getSharedPreferences() {
        // The file name keeps these preferences apart from other preference files.
        return ApplicationUtility.getApplicationContext().getSharedPreferences(OurFirebaseRemoteConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getDeveloperModeEnabledPreference() {
        // Returns false when the key has never been written.
        return getSharedPreferences().getBoolean(DEVELOPER_MODE_ENABLED_PREFERENCES_NAME, false);
    }

    public static void setDeveloperModeEnabledPreference(boolean isEnabled) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(DEVELOPER_MODE_ENABLED_PREFERENCES_NAME, isEnabled);
        // apply writes to disk asynchronously, but the new value is visible to readers of the same
        // preferences at once.
        editor.apply();
    }

    public static boolean isInlineSearchEnabled() {
        // Returns the active remote value, or the false default registered in initialize.
        return FirebaseRemoteConfig.getInstance().getBoolean("enable_inline_search");
    }

    public static boolean isFactbookWordlookupEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("enable_factbook_wordlookup");
    }
}
