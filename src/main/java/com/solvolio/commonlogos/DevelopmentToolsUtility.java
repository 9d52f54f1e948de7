package com.solvolio.commonlogos;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Provides helper methods related to the DevelopmentToolsFragment.
 */
public final class DevelopmentToolsUtility
{
    /**
     * Single process-wide listener; registering again replaces the previous one, and passing null
     * clears it.
     */
    private static Runnable m_useTestEndpointCallback;

    // Forbid instances
    private DevelopmentToolsUtility()
    {
    }

    /**
     * If the client needs to do something when the "Toggle UseTest endpoints" development option is selected.
     * @param useTestEndpointCallback A callback for the client to use when the development option is selected.
     */
    public static void setUseTestEndpointToggleRequestedListener(Runnable useTestEndpointCallback)
    {
        m_useTestEndpointCallback = useTestEndpointCallback;
    }

    /**
     * If the UseTest endpoints toggle requested listener has been provided, invoke it and return <code>true</code>.
     * Otherwise, return <code>false</code>.
     */
    public static boolean toggleUseTestEndpoint()
    {
        // Reports false when no listener is registered so the caller can tell the user nothing
        // handled the request.
        if (null != m_useTestEndpointCallback){
            m_useTestEndpointCallback.run();
            return true;
        }
        return false;
    }

    /**
     * Gets whether the specified context wants to expose development tools.
     * @param context A context providing a tag for preferences lookup.
     */
    public static boolean isEnabled(Context context)
    {
        // Stored in the default shared preferences and reads false when never set, so development
        // tools start hidden.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("DevToolsAvailable", false);
    }

    /**
     * Sets whether the specified context wants to expose development tools.
     * @param context A context providing a tag for preferences lookup.
     */
    public static void setEnabled(Context context, boolean devToolsAvailable)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes asynchronously, so the new value is visible in memory at once but may not
        // be on disk yet.
        preferences.edit().putBoolean("DevToolsAvailable", devToolsAvailable).apply();
    }
}
