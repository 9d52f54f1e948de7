/*
 * Fetches the events resource from the service as JSON, optionally conditioned on an entity tag,
 * and returns the parsed response. A malformed URI or a failed request is logged and returned as
 * null.
 */
package com.solvolio.sync.client;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.JsonWebServiceResponse;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.WebServiceException;

import java.net.URI;
import java.net.URISyntaxException;

final class UserEventServiceClient extends ServiceBase
{
	private static final String TAG = "UserEventServiceClient";
	private final String m_baseUri;

	public UserEventServiceClient(String baseUri)
	{
		m_baseUri = baseUri;
	}

	JsonWebServiceResponse<UserEventsDto> getEvents()
	{
		return getEvents(null);
	}

	JsonWebServiceResponse<UserEventsDto> getEvents(String wantedETag)
	{
		try
		{
			JsonWebServiceRequest<UserEventsDto> request = JsonWebServiceRequest.create(
				getOrCreateConnectionForUri(new URI(m_baseUri + "events")), new TypeReference<UserEventsDto>(){ });
			// The tag comes from the caller; the no-argument overload passes null.
			request.getWebServiceConnection().addIfNoneMatchHeader(wantedETag);
			return request.getJsonResponse();
		}
		catch(URISyntaxException e)
		{
			Log.e(TAG, e.toString(), e);
		}
		catch(WebServiceException e)
		{
			Log.e(TAG, "getEvents() failed: " + e.getMessage(), e);
		}

		// Both failure kinds reach the caller only as a null response, with no exception.
		return null;
	}

}
