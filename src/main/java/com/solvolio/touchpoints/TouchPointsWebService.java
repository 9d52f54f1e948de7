/*
 * Posts a batch of touch-point events as JSON to one of two endpoints under the log service base
 * URI, "events" for partial batches and "fullevents" for full ones. It reports whether the server
 * answered HTTP 200, and TouchPointManager uses that result to decide whether to delete the
 * uploaded rows.
 */
package com.solvolio.touchpoints;

import android.util.Log;

import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;

import java.net.HttpURLConnection;
import java.net.URI;

class TouchPointsWebService extends ServiceBase 
{
	private static final URI TOUCH_POINTS_EVENTS_LOGGING_URI;
	private static final URI TOUCH_POINTS_FULL_EVENTS_LOGGING_URI;
	
	/**
	 * Both URIs are built once, when the class is first initialized, from the base URI in effect
	 * at that moment.
	 */
	static
	{
		LogosBaseUri baseUri = LogosBaseUri.getBaseUri();
		TOUCH_POINTS_EVENTS_LOGGING_URI = URI.create(baseUri.touchpointsLogService + "events");
		TOUCH_POINTS_FULL_EVENTS_LOGGING_URI = URI.create(baseUri.touchpointsLogService + "fullevents");
	}

	public boolean sendEvents(TouchPointEventsDto touchPointEventsDto, boolean sendFullEvent)
	{
		verifyNotClosed();
		
		// An empty batch counts as sent without making any request.
		if (touchPointEventsDto.events.size() == 0)
			return true;

		boolean successful = false;
		try
		{
			URI uri = sendFullEvent ? TOUCH_POINTS_FULL_EVENTS_LOGGING_URI : TOUCH_POINTS_EVENTS_LOGGING_URI;
			WebServiceConnection connection = getOrCreateConnectionForUri(uri);
			int statusCode = JsonWebServiceRequest.create(connection)
				.setRequestMethod(WebServiceConnection.RequestMethodPost)
				.setJsonContent(touchPointEventsDto, true)
				.getResponse()
				.getStatusCode();
			
			successful = statusCode == HttpURLConnection.HTTP_OK;
			if (!successful)
			{
				Log.w("TouchPointsWebService", "Failed to send touchpoint logging statusCode=" + statusCode);
			}
		}
		catch (WebServiceException wse)
		{
			Log.e("TouchPointsWebService", "error sending TouchPoints data", wse);
		}

		return successful;
	}
}
