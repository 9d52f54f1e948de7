/*
 * Keeps a process-wide copy of user event revisions, refreshed by updateNow through a conditional
 * web request that sends the last ETag. The sync thread calls updateNow at the start of each pass,
 * and eventRevision reads from the cached map.
 */
package com.solvolio.sync.client;

import android.util.Log;

import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.utility.net.JsonWebServiceResponse;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;

/**
	Singleton class that keeps the revisions of user events fetched from
	the user events service.
 */
public class UserEventManager
{
    public static UserEventManager getInstance()
    {
        return s_instance;
    }

    private static final String TAG = "UserEventManager";

    private static final UserEventManager s_instance = new UserEventManager();

    private Map<String, UserEventDto> m_userEvents = Collections.<String, UserEventDto>emptyMap();

    private String m_eTag = EMPTY_ETAG;
    private static final String EMPTY_ETAG = "";

    private UserEventManager()
    {
    }

    public void updateNow()
    {
        LogosBaseUri uri = LogosBaseUri.getBaseUri();
        UserEventServiceClient client = new UserEventServiceClient(uri.userEventsService);
        // Sends the ETag from the last successful update; on the first call the initial value is
        // sent.
        JsonWebServiceResponse<UserEventsDto> userEvents = client.getEvents(m_eTag);
        client.close();

        if (userEvents == null)
        {
            Log.w(TAG, "UserEvents update web request failed");
            return;
        }
        // A 304 keeps the cached map and ETag; any other status with a usable body replaces both.
        if (userEvents.getStatusCode() != HttpURLConnection.HTTP_NOT_MODIFIED)
        {
            String etag = userEvents.getResponseEtag();
            UserEventsDto ued = userEvents.getJsonContent();

            // A missing body leaves the previous map and ETag in place, so the next request
            // repeats the same condition.
            if (ued == null || ued.events == null)
            {
                Log.w(TAG, "updateNow failed to update User Events");
                return;
            }

            m_userEvents = ued.events;
            m_eTag = etag;
            Log.v(TAG, "User events successfully updated (etag: " + m_eTag + ")");
        }
        else
        {
            Log.v(TAG, "User events not modified since last check (etag: " + m_eTag + ")");
        }
    }

    public String eventRevision(String eventName)
    {
        UserEventDto userEvent = m_userEvents.get(eventName);
        // Returns null both for an unknown event and before any successful update, since the map
        // starts empty.
        return userEvent == null ? null : userEvent.rev;
    }
}
