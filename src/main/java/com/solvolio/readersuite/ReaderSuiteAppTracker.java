/*
 * Sends screen views, events and user properties to Firebase Analytics and Amplitude, and copies
 * each event to the crash log. The constructor reads the feedback level once: NONE turns every
 * send into a no-op and ANONYMOUS keeps the user ID from being set. Events go through a shared
 * path that strips a repeated category prefix, lowercases and underscores names for Firebase, and
 * trims names to 32 characters for Firebase and the crash log and 1024 for Amplitude.
 */
package com.solvolio.readersuite;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Keep;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.google.common.collect.ImmutableMap;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.app.AppStartupTrace;
import com.solvolio.commonlogos.tracking.AnalyticsTracker;
import com.solvolio.digitallibrary.FeedbackLevel;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.CrashUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReaderSuiteAppTracker implements AnalyticsTracker {
    private final FirebaseAnalytics m_firebaseAnalytics;
    private final AmplitudeClient m_amplitudeAnalytics;

    // A flag to control if the request to collect data is enabled or disabled.
    private final boolean m_isEnabled;
    /**
     * True for ANONYMOUS; events still flow but setSignedIn skips the user ID.
     */
    private final boolean m_anonymous;

    public ReaderSuiteAppTracker(Context context) {
        // One-hour session timeout applied to both services.
        long sessionMilis = TimeUtility.hoursToMilliseconds(1);
        m_firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        m_firebaseAnalytics.setSessionTimeoutDuration(sessionMilis);

        String apiKey = LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext()).getAmplitudeAnalyticsKey();
        // The context must be an Application, or the cast for foreground tracking throws.
        m_amplitudeAnalytics = Amplitude.getInstance()
                .initialize(context, apiKey)
                .enableForegroundTracking((Application)context);

        m_amplitudeAnalytics.setSessionTimeoutMillis(sessionMilis);

        FeedbackLevel feedbackLevel = CommonLogosServices.getPreferencesManager().getFeedbackLevel();
        m_isEnabled = FeedbackLevel.NONE != feedbackLevel;
        m_anonymous = FeedbackLevel.ANONYMOUS == feedbackLevel;

        m_firebaseAnalytics.setAnalyticsCollectionEnabled(m_isEnabled);
        // Amplitude is also opted out when no API key is configured.
        m_amplitudeAnalytics.setOptOut(!m_isEnabled || apiKey == null);
    }

    @Override
    public void startupCompleted(String firstResourceDisplay) {
        // Startup tracing runs even when tracking is disabled.
        AppStartupTrace.INSTANCE.checkFirstResourceDisplayValidForTracing(firstResourceDisplay);
        AppStartupTrace.INSTANCE.ready();
    }

    @Keep
    public void sendView(String viewName) {
        sendView(viewName, null);
    }

    @Override
    public void sendView(String viewName, String itemId) {
        if (!m_isEnabled)
            return;

        // Page names only have slashes replaced, not case or spaces: "library/home" becomes
        // "screenlibrary_home".
        String eventName = "screen" + sanitizePageForFirebase(viewName);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        bundle.putString("id", itemId);
        validateAndSendFirebaseEvent(eventName, bundle);
    }

    @Override
    public void sendEvent(String category, String action) {
        sendEvent(category, action, null, null, null);
    }

    @Override
    public void sendEvent(String category, String action, Long value, String label) {
        sendEvent(category, action, value, label, null);
    }

    @Override
    public void sendEvent(String category, String action, Long value, String label, Map<String, String> customDimensions) {
        if (!m_isEnabled)
            return;

        // Removes a repeated category prefix, case-sensitively: category "Notes" with action
        // "Notes Open" leaves action "Open".
        if (action.startsWith(category)) {
            action = action.substring(category.length()).trim();
        }

        Bundle bundle = new Bundle();
        String firebaseCategory = sanitizeStringForFirebase(category);

        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, firebaseCategory);
        if (value != null)
            bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
        if (label != null)
            bundle.putString("label", sanitizeStringForFirebase(label));

        if (customDimensions != null)
        {
            for(Map.Entry<String, String> keyValue :  customDimensions.entrySet()) {
                // Dimension keys are sanitized; values are passed unchanged.
                bundle.putString(sanitizeStringForFirebase(keyValue.getKey()), keyValue.getValue());
            }
        }

        String firebaseAction = sanitizeStringForFirebase(action);
        // For example "Reading Plan" and "Open Note" give "reading_plan_open_note".
        String eventName = firebaseCategory + "_" + firebaseAction;

        validateAndSendFirebaseEvent(eventName, bundle);
        validateAndSendCrashlyticsMessage(eventName, bundle);

        // Amplitude gets the raw label and dimension keys; dimensions are added last, so one with
        // the same key as the value or label entry replaces it.
        Map<String, String> values = new HashMap<>();
        if (value != null)
            values.put(FirebaseAnalytics.Param.VALUE, value.toString());
        if (label != null)
            values.put("label", label);

        if (customDimensions != null)
        {
            values.putAll(customDimensions);
        }

        validateAndSendAmplitudeEvent(category, action, new JSONObject(values));
    }

    @Override
    public void setSignedIn(boolean signedIn, String logosId) {
        if (!m_isEnabled)
            return;

        m_firebaseAnalytics.setUserProperty("Authenticated", String.valueOf(signedIn));
        if (!m_anonymous)
            m_firebaseAnalytics.setUserId(logosId);

        // Amplitude receives Authenticated as a boolean, Firebase as the string "true" or "false".
        m_amplitudeAnalytics.setUserProperties(new JSONObject(ImmutableMap.of("Authenticated", signedIn)));
        if (!m_anonymous)
            m_amplitudeAnalytics.setUserId(logosId);
    }

    @Override
    public void setUserProperties(Map<String, String> properties) {
        // properties must be non-null; each entry goes through setUserProperty and its checks.
        for(Map.Entry<String, String> prop : properties.entrySet()) {
            setUserProperty(prop.getKey(), prop.getValue());
        }
    }

    @Override
    public void setUserProperty(String name, String value) {
        // Logged before the enabled check, so properties show in the debug log even with tracking
        // off.
        Log.d("ReaderSuiteAppTracker","User property - " + name + ":" + value);

        if (!m_isEnabled)
            return;

        m_firebaseAnalytics.setUserProperty(name, value);
        m_amplitudeAnalytics.setUserProperties(new JSONObject(ImmutableMap.of(name, value)));
    }

    private void validateAndSendCrashlyticsMessage(String firebaseEventName, Bundle params) {
        // Uses the same 32-character cut as the Firebase event, so the crash log and Firebase
        // names match.
        CrashUtility.logMessage(Log.INFO, shortenLongEvent(firebaseEventName, 32, "Firebase"), params.toString());
    }

    private void validateAndSendFirebaseEvent(String firebaseEventName, Bundle params) {
        Log.d("ReaderSuiteAppTracker", firebaseEventName + " Params:"+ params);

        firebaseEventName = shortenLongEvent(firebaseEventName, 32, "Firebase");

        m_firebaseAnalytics.logEvent(firebaseEventName, params);
    }

    private void validateAndSendAmplitudeEvent(String category, String action, JSONObject params) {
        Log.d("ReaderSuiteAppTracker", category + " - " + action + " Params:"+ params);

        // Amplitude's name keeps the original category and action joined by " - ", e.g. "Reading
        // Plan - Open Note".
        String fullName = shortenLongEvent(category + " - " + action, 1024, "Amplitude");
        m_amplitudeAnalytics.logEvent(fullName, params);
    }

    private String shortenLongEvent(String eventName, int maxSize, String location) {
        // A 40-character name keeps its first 32 characters and logs an error naming the service.
        if (eventName.length() > maxSize) {
            Log.e("ReaderSuiteAppTracker", "Event " + eventName + " is longer than " + location + " max length of " + maxSize);
            eventName = eventName.substring(0, maxSize);
        }
        return eventName;
    }

    private static String sanitizePageForFirebase(String page) {
        page = page.replace('/', '_');
        return page;
    }

    private static String sanitizeStringForFirebase(String text) {
        // " - " is replaced before single spaces so "A - B" becomes "a_b", not "a___b".
        text = text.replace(" - ", "_");
        text = text.replace(' ', '_');

        return text.toLowerCase();
    }
}
