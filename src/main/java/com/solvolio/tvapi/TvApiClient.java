/*
 * Builds a URL for one fixed category's items, capped at maxResults and limited to a fixed field
 * list. It fetches that URL through WebServiceConnection and returns the raw response text, or
 * null when the request throws WebServiceException.
 */
package com.solvolio.tvapi;

import android.net.Uri;
import android.util.Log;

import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;
import com.solvolio.utility.net.WebServiceRequest;

public class TvApiClient {

    public String getLansavioTodayItems(int maxResults) {
        String categoryId = "500";
        String fields = "id,title,kind,duration,covers,metadata,description,progress,formats";
        Uri.Builder builder = new Uri.Builder();
        // The whole base address goes in as an encoded path, so appendPath adds "/items" after
        // "/v1", and the three query parameters follow, e.g. limit=10 for maxResults 10.
        builder.encodedPath("https://tvapi.lansavio.com/v1")
                .appendPath("items")
                .appendQueryParameter("categoryId", categoryId)
                .appendQueryParameter("limit", String.valueOf(maxResults))
                .appendQueryParameter("fields", fields);
        String uri =  builder.toString();
        String resultString = null;
        WebServiceConnection connection = null;
        try {
            connection = WebServiceConnection.open(uri);
            WebServiceRequest request = new WebServiceRequest(connection);
            resultString = request.getResponse().getResponseText();
        }
        catch (WebServiceException ex) {
            Log.d("TvApiClient", String.format("Failed to retrieve playlist at uri: %s", uri), ex);
        }
        finally {
            // connection stays null if open threw, hence the check; otherwise the connection is
            // closed after both success and failure.
            if (connection != null)
                connection.close();
        }

        // Null here means the fetch failed and was logged only at debug level, so callers must
        // check for it.
        return resultString;
    }
}
