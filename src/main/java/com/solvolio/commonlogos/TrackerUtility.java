/*
 * Routes analytics calls through static methods to one AnalyticsTracker obtained in init. Until
 * init sets a non-null tracker, every call returns without doing anything. init also registers a
 * bridge, so events raised through SharedResourceDisplayTrackerUtility come back through these
 * same methods. sendEventOnce remembers sent category and action pairs in a static set that
 * nothing here clears.
 */
package com.solvolio.commonlogos;

import com.solvolio.commonlogos.tracking.AnalyticsTracker;
import com.solvolio.digitallibrary.SharedResourceDisplayTrackerUtility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class which provides interface to AnalyticsTracker objects to allow us to 
 * hook any type of analytics tracking software. 
 */
public final class TrackerUtility
{

	private static AnalyticsTracker s_analyticsTracker;
	// events that were already sent (this is used for "once per session" functionality)
	private static final Set<String> s_sentEvents = new HashSet<String>();

	public static void init(OurApp app)
	{
		s_analyticsTracker = LogosServices.getAnalyticsTracker(app);
		SharedResourceDisplayTrackerUtility.init(new SharedResourceDisplayTrackerUtility.SharedResourceDisplayTracker() {

			@Override
			public void sendEvent(String category, String action)
			{
				// Forwarded to the static overloads, so bridged events follow the same
				// null-tracker rule.
				TrackerUtility.sendEvent(category, action);

			}

			@Override
			public void sendEvent(String category, String action, String label, String value)
			{
				TrackerUtility.sendEvent(category, action, label, value);
			}

			@Override
			public void startupCompleted(String boot)
			{
				TrackerUtility.startupCompleted(boot);
			}

		});
	}

	public static void setSignedIn(boolean loggedIn, String userId)
	{
		if (s_analyticsTracker != null)
		{
			s_analyticsTracker.setSignedIn(loggedIn, userId);
		}
	}

	public static void setUserProperty(String property, String value)
	{
		if (s_analyticsTracker != null)
		{
			s_analyticsTracker.setUserProperty(property, value);
		}
	}

	public static void startupCompleted(String boot)
	{
		if (s_analyticsTracker != null)
		{
			s_analyticsTracker.startupCompleted(boot);
		}
	}

	public static void sendView(String view)
	{
		sendView(view, null);
	}

	public static void sendView(String view, String trackerId)
	{
		if (s_analyticsTracker != null)
			s_analyticsTracker.sendView(view, trackerId);
	}

	public static void sendEvent(String category, String action)
	{
		sendEvent(category, action, null);
	}

	/**
	 * The name goes in the fourth argument, with null in the third.
	 */
	public static void sendEvent(String category, String action, String name)
	{
		if (s_analyticsTracker != null)
			s_analyticsTracker.sendEvent(category, action, null, name);
	}

	public static void sendEvent(String category, String action, String name, String number)
	{
		// Wraps the single name and number pair in a map; the map is built even when no tracker is
		// set.
		Map<String, String> map = new HashMap<String, String>();
		map.put(name, number);
		if (s_analyticsTracker != null)
			s_analyticsTracker.sendEvent(category, action, null, null, map);
	}

	public static void sendEventWithMap(String category, String action, Map<String, String> attributesMap)
	{
		if (s_analyticsTracker != null)
			s_analyticsTracker.sendEvent(category, action, null, null, attributesMap);
	}

	public static void sendEventOnce(String category, String action)
	{
		// The key joins category and action with a space, and Set.add returns false for a key
		// already present, so a repeat is skipped. The key is recorded only when a tracker exists,
		// so an event attempted before init can still be sent later.
		if (s_analyticsTracker != null)
		{
			// don't send this event if it was already sent
			if (s_sentEvents.add(category + " " + action))
				s_analyticsTracker.sendEvent(category, action);
		}
	}

	public static void setUserProperties(Map<String, String> userProperties)
	{
		if (s_analyticsTracker != null)
			s_analyticsTracker.setUserProperties(userProperties);
	}

	/**
	 * Private so the class, used only through static methods, can't be instantiated.
	 */
	private TrackerUtility()
	{
		// don't use me
	}
}
