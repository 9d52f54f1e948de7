/*
 * Builds touch-point events, stores them through TouchPointDatabaseHelper and uploads them in
 * batches. A single instance owns the database helper, and every database call here is
 * synchronized on that helper. A separate lock guards the pending telemetry builder, which gathers
 * sign-in and register operations until sendTelemetryEventsAsync turns them into one event.
 * sendEvents uploads at most ten stored rows per call, splits them by isFullEvent, and deletes
 * rows only after the server accepts them. Device, application and feedback values are looked up
 * once and cached in static fields.
 */
package com.solvolio.touchpoints;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.lansavio.account.OurAccountManager;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.FeedbackLevel;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.NetworkConnectivityUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.PackageManifest;

import java.util.Date;
import java.util.List;

/**
 * Manages {@link TouchPointEventDto}s for the current device.
 */
public final class TouchPointManager
{
	private final TouchPointDatabaseHelper m_dbHelper;
	private final Object m_telemetryEventBuilderLock;
	/**
	 * Null until prepareTelemetry creates it; sendTelemetryEventsAsync builds it and resets it to
	 * null, so the next logged operation starts a new session.
	 */
	private TouchPointTelemetryEventBuilder m_telemetryEventBuilder;

	private static String s_deviceRegistrationUuid;
	private static String s_registrationApplicationName;
	private static String s_appVersion;
	private static Integer s_appRegistrationId;
	/**
	 * Filled on first use by getFeedbackLevel and not reset anywhere in this class, so later
	 * preference changes don't reach createEvent.
	 */
	private static FeedbackLevel s_feedbackLevel;

	private static TouchPointManager s_manager;

	/**
	 * toString gives the wire value written to eventType, for example "follow presentation" for
	 * FOLLOW_PRESENTATION.
	 */
	public enum TouchPointEventType
	{
		SESSION("session"), 
		LOCATION("location"), 
		FOLLOW_PRESENTATION("follow presentation"), 
		TELEMETRY("telemetry");
		
		private final String m_value;
		TouchPointEventType(String value)
		{
			m_value = value;
		}
		
		@Override
		public String toString()
		{
			return m_value;
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; the constructor's
	 * checkState enforces the same rule.
	 */
	public static synchronized TouchPointManager getInstance()
	{
		if (s_manager == null)
		{
			s_manager = new TouchPointManager();
		}
		return s_manager;
	}

	/**
	 * If no user is signed in, userId is -99 unless feedback is ALL, where it stays 0 and
	 * NON_DEFAULT omits it, and the device and application fields are filled so the event is full.
	 * If a user is signed in, userId is the real id only at ALL and -99 otherwise, and only
	 * registrationId is added, so the event is partial.
	 */
	static TouchPointEventDto createEvent(TouchPointEventType eventType)
	{
		Context appContext = ApplicationUtility.getApplicationContext();
		FeedbackLevel feedbackLevel = getFeedbackLevel(appContext);

		TouchPointEventDto event = new TouchPointEventDto();
		event.eventType = eventType.toString();
		event.date = DateUtility.toIso8601(new Date(), false);
		event.deviceId = getDeviceId(appContext);

		if (!OurAccountManager.getInstance().isAuthenticated())
		{
			if (feedbackLevel != FeedbackLevel.ALL)
			{
				event.userId = -99;
			}

			event.application = getApplication(appContext);
			event.model = ApplicationUtility.getDeviceModel();
			event.platform = "android";
			event.operatingSystem = String.valueOf(Build.VERSION.SDK_INT);
			event.applicationVersion = getAppVersion(appContext);
		}
		else
		{
			event.userId = feedbackLevel == FeedbackLevel.ALL ? OurAccountManager.getInstance().getUserId()
				: -99;
			event.registrationId = getAppRegistrationId(appContext);
		}

		return event;
	}
	
	public void logStartupEventAsync()
	{
		synchronized (m_telemetryEventBuilderLock)
		{
			// Prepare the builder on this thread, so that if this
			// is the first time it's being used, it doesn't miss
			// any events in the startup pipeline.
			prepareTelemetry();
		}

		// The event is created and stored off the calling thread; any exception is logged and that
		// startup event is dropped.
		OurAsyncTask.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					TouchPointEventDto event = createEvent(TouchPointEventType.SESSION);
					synchronized (m_dbHelper)
					{
						m_dbHelper.submitEvent(event);
					}
				}
				catch (Exception e)
				{
					Log.e("TouchPointManager", "Exception while creating startup event", e);
				}
			}
		});
	}

	public void sendTelemetryEventsAsync(Context context)
	{
		TouchPointEventDto telemetryEvent = null;

		// Taking the builder and nulling it under the lock sends operations logged after this
		// point to a fresh builder instead of the built one, whose checkState would reject them.
		synchronized (m_telemetryEventBuilderLock)
		{
			if (m_telemetryEventBuilder != null)
			{
				telemetryEvent = m_telemetryEventBuilder.build();
				m_telemetryEventBuilder = null;	
			}
		}

		final TouchPointEventDto event = telemetryEvent;
		OurAsyncTask.execute(new Runnable()
		{
			@Override
			public void run()
			{
				if (event != null)
				{
					synchronized (m_dbHelper)
					{
						m_dbHelper.submitEvent(event);
					}
				}
				
				// This runs even when no telemetry event was pending, so the call also flushes
				// events stored earlier, such as the startup session event.
				if (hasEvents())
				{
					sendEvents();
				}
			}
		});
	}

	/**
	 * Adds an entry for the user signing in.
	 */
	public void logSignIn()
	{
		// logIntroEvent reads and may create the shared builder, so it must hold the same lock as
		// sendTelemetryEventsAsync.
		synchronized (m_telemetryEventBuilderLock)
		{
			logIntroEvent("sign in");
		}
	}
	
	/**
	 * Adds an entry for the user registering.
	 */
	public void logRegister()
	{
		synchronized (m_telemetryEventBuilderLock)
		{
			logIntroEvent("register");
		}
	}

	public boolean hasEvents()
	{
		synchronized (m_dbHelper)
		{
			return m_dbHelper.hasEvents();
		}
	}

	/**
	 * Performs network requests on the calling thread; sendTelemetryEventsAsync calls it from a
	 * background task.
	 */
	public void sendEvents()
	{
		final int numEventsToUpload = 10;
		TouchPointEventsDto partialEvents = null;
		TouchPointEventsDto fullEvents = null;
		List<Integer> partialIdentifiers = null;
		List<Integer> fullIdentifiers = null;

		// When offline nothing is read, both DTOs stay null, and the method returns without
		// contacting the server.
		if (NetworkConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext()))
		{
			// The batch is read under the helper's lock, but the upload below runs outside it, so
			// other threads can keep storing events during the request.
			synchronized (m_dbHelper)
			{
				if (m_dbHelper.hasEvents())
				{
					partialEvents = new TouchPointEventsDto();
					fullEvents = new TouchPointEventsDto();

					partialIdentifiers = Lists.newArrayList();
					fullIdentifiers = Lists.newArrayList();
					// For example, 14 stored rows of which 3 among the oldest 10 are full give 3
					// full and 7 partial events; the other 4 wait for a later call.
					Pair<List<TouchPointEventDto>, List<Integer>> eventData = m_dbHelper.getEventData(numEventsToUpload);
					for (int itemIndex = 0; itemIndex < eventData.first.size(); itemIndex++)
					{
						TouchPointEventDto touchPointEventDto = eventData.first.get(itemIndex);
						Integer identifier = eventData.second.get(itemIndex);
						if (touchPointEventDto.isFullEvent())
						{
							fullEvents.add(touchPointEventDto);
							fullIdentifiers.add(identifier);
						}
						else
						{
							partialEvents.add(touchPointEventDto);
							partialIdentifiers.add(identifier);
						}
					}
				}
			}
		}
		
		if (partialEvents != null || fullEvents != null)
		{
			TouchPointsWebService webService = new TouchPointsWebService();
			try
			{
				if (partialEvents != null && partialEvents.hasEvents())
				{
					// Rows are removed only on HTTP 200; otherwise they stay stored for a later
					// sendEvents. The partial and full batches succeed or fail independently.
					if (webService.sendEvents(partialEvents, false))
					{
						synchronized(m_dbHelper)
						{
							m_dbHelper.removeEventData(partialIdentifiers);
						}
					}
				}

				if (fullEvents != null && fullEvents.hasEvents())
				{
					if (webService.sendEvents(fullEvents, true))
					{
						synchronized(m_dbHelper)
						{
							m_dbHelper.removeEventData(fullIdentifiers);
						}
					}
				}
			}
			finally
			{
				// The web service is closed even when sending throws.
				webService.close();
			}
		}
	}

	/**
	 * Fetched on the first call and reused for the rest of the process.
	 */
	private static int getAppRegistrationId(Context context)
	{
		if (s_appRegistrationId == null)
		{
			s_appRegistrationId = CommonLogosServices.getRegistrationManager().getAppRegistrationId();
		}
		return s_appRegistrationId;
	}

	private static String getAppVersion(Context context)
	{
		if (s_appVersion == null)
		{
			PackageManifest manifest = PackageManifest.tryCreate(context);
			// If the manifest can't be read, the cache stays null and the lookup is retried on the
			// next call, so this event's applicationVersion is null.
			if (manifest != null)
			{
				s_appVersion = manifest.getVersionName();
			}
		}
		return s_appVersion;
	}

	private static FeedbackLevel getFeedbackLevel(Context context)
	{
		if (s_feedbackLevel == null)
		{
			s_feedbackLevel = LogosServices.getPreferencesManager(context).getFeedbackLevel();
		}

		return s_feedbackLevel;
	}

	private static String getApplication(Context context)
	{
		if (s_registrationApplicationName == null)
		{
			s_registrationApplicationName = CommonLogosServices.getProductConfiguration().getRegistrationApplicationName();
		}

		return s_registrationApplicationName;
	}

	private static String getDeviceId(Context context)
	{
		if (s_deviceRegistrationUuid == null)
		{
			s_deviceRegistrationUuid = String.valueOf(CommonLogosServices.getRegistrationManager().getDeviceRegistrationUuid());
		}

		return s_deviceRegistrationUuid;
	}

	private TouchPointManager()
	{
		// Rejects a second instance; getInstance is the only place that constructs one.
		Preconditions.checkState(s_manager == null);

		Context appContext = ApplicationUtility.getApplicationContext();
		m_dbHelper = new TouchPointDatabaseHelper(appContext);

		m_telemetryEventBuilderLock = new Object();
	}

	/**
	 * Every caller holds m_telemetryEventBuilderLock, which this relies on because it reads and
	 * writes the shared builder.
	 */
	private void prepareTelemetry()
	{
		if (m_telemetryEventBuilder == null)
		{
			m_telemetryEventBuilder = TouchPointTelemetryEventBuilder.create();
		}
	}

	/**
	 * Records an operation with item "intro" and the given action on the current session's
	 * builder, creating the builder first if needed.
	 */
	private void logIntroEvent(String action)
	{
		prepareTelemetry();

		TouchPointTelemetryEventBuilder.OperationBuilder operation = m_telemetryEventBuilder.createOperation()
			.setItem("intro").setAction(action);

		m_telemetryEventBuilder.addOperation(operation);
	}
}
