/*
 * Asks the library API for the prioritized resource ids of one resource type and posts the user's
 * preferred Bible. For Bible lists read while the account manager reports no signed-in user, the
 * product's default Bible is moved to the front before the list is returned. Failures are logged
 * and turn into a null list or false.
 */
package com.solvolio.digitallibrary.web;

import android.net.Uri;
import android.util.Log;

import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.CommonResourceType;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;
import com.solvolio.utility.net.WebServiceRequest;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

public final class PreferredResourcesService extends ServiceBase {
	
	private static final String TAG = PreferredResourcesService.class.getName();
	
	/**
	 * The response maps type names to id lists, and the entry is looked up by the same toString of
	 * the type that went into the query. A missing entry gives a null list, which
	 * prioritizePreferredResources passes back unchanged.
	 */
	public List<String> getPreferredResourcesForType(CommonResourceType commonResourceType, int limit) {
        verifyNotClosed();
        try {

            Uri uri = Uri.parse(LIBAPI_URL_BASE).buildUpon().appendEncodedPath("prioritizedResources.json?limit=" + limit + "&type=" + commonResourceType).build();
            WebServiceConnection connection = getOrCreateConnectionForUri(uri);
            JsonWebServiceRequest<PreferredResourcesResponse> webServiceRequest = JsonWebServiceRequest.create(
                    connection, PreferredResourcesResponse.class);
            PreferredResourcesResponse response = webServiceRequest.getJsonResponse().getJsonContent();
            if (response != null) {
                List<String> preferredResources = response.get(commonResourceType.toString());
                return prioritizePreferredResources(preferredResources, commonResourceType);
            }
        }
        catch (WebServiceException e) {
            Log.e(TAG, "getPreferredResourcesForType() failed", e);
        }

        return null;
    }
    
    public boolean setPreferredBible(String bibleResourceId) {
        verifyNotClosed();
        try {
            // Leading and trailing spaces are trimmed and each ':' becomes '$' before the id goes
            // into the query, so "abc:def " is sent as abc$def.
            bibleResourceId = bibleResourceId.trim().replace(':', '$');
        	Uri uri = Uri.parse(LIBAPI_URL_BASE).buildUpon()
        			.appendEncodedPath("preferredBible?resourceId=" + bibleResourceId).build();
        	WebServiceConnection connection = getOrCreateConnectionForUri(uri);
    		WebServiceRequest request = new WebServiceRequest(connection).setRequestMethod(WebServiceConnection.RequestMethodPost);
    		// Only a 200 reply counts as success; any other status returns false without logging.
    		return (request.getResponse().getStatusCode() == HttpURLConnection.HTTP_OK);
        } catch (WebServiceException e) {
            Log.e(TAG, "setPreferredBible() failed", e);
        }
        return false;
    }

	/**
	 * Prioritize the list of preferred resources, putting the highest priority resource at the beginning.
	 * @param preferredResourceIds the list of user's preferred resources.
	 * @param commonResourceType the resource type.
	 * @return the preferred resource list possibly modified.
	 */
	private List<String> prioritizePreferredResources(List<String> preferredResourceIds, CommonResourceType commonResourceType)
	{
		// Only Bible lists are touched, and only when the list is non-null and isNotAuthenticated
		// is true.
		if (commonResourceType == CommonResourceType.Bible)
		{
			if ((preferredResourceIds != null) &&
				OurAccountManager.getInstance().isNotAuthenticated())
			{
				String defaultBibleResourceId = LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext()).getDefaultBibleResourceId();
				if (defaultBibleResourceId != null)
				{
					// The list keeps its length when it already holds the default: [A,B,C] with
					// default B becomes [B,A,C]. Otherwise the last id is dropped to make room, so
					// with default D it becomes [D,A,B], while an empty list grows to [D]. The
					// list from the response is changed in place.
					if (!preferredResourceIds.remove(defaultBibleResourceId))
					{
						if (preferredResourceIds.size() > 0)
							preferredResourceIds.remove(preferredResourceIds.size() - 1);
					}
					preferredResourceIds.add(0, defaultBibleResourceId);
				}
			}
		}

		return preferredResourceIds;
	}

    /**
     * Deserialization target: the JSON object's keys are type names and each value is a list of
     * resource ids.
     */
    static class PreferredResourcesResponse extends HashMap<String, List<String>> {

    }
}
