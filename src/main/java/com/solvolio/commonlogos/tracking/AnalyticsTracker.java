/*
 * Contract for sending analytics events and screen views, reporting that startup has finished, and
 * setting sign-in state and user properties; the sendEvent overloads add a value, a label and a
 * parameter map.
 */
package com.solvolio.commonlogos.tracking;

import java.util.Map;

public interface AnalyticsTracker
{
    void sendEvent(String category, String action);
    void sendEvent(String category, String action, Long value, String label);
    void sendEvent(String category, String action, Long value, String label, Map<String, String> params);
    void sendView(String viewName, String screenTitle);
    void startupCompleted(String initialView);
    void setSignedIn(boolean signedIn, String userId);
    void setUserProperty(String name, String value);
    void setUserProperties(Map<String, String> properties);
}
