package com.solvolio.digitallibrary;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.datatypes.IDayOfYearReference;
import com.solvolio.datatypes.IYearMonthDayReference;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.UrlPathBuilder;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * Key link implementation that uses the remote keylink web service.
 */
public final class RemoteKeyLinker implements KeyLinker {
    private static final String TAG = RemoteKeyLinker.class.getName();

    /**
     * Links the request's reference, headword or text using the web service. If no resource is
     * found for a day-of-year reference, the request is retried with a year-month-day reference.
     */
    @Override
    public KeyLinkResult keyLink(KeyLinkRequest request) {
        KeyLinkResult keyLinkResult = doKeyLink(request, request.getReference());
        // The retry happens only for NO_RESOURCE; NO_MILESTONE and NOT_PARSED results are returned
        // unchanged.
        if (keyLinkResult.getError() == KeyLinkError.NO_RESOURCE) {
            // Try converting to year month day and try again, unless the preferred resource is a lectionary.
            if (request.getReference() instanceof IDayOfYearReference &&
                    (request.getOverrideResource() == null || !request.getOverrideResource().isLectionary())) {
                Log.i(TAG, "NO_RESOURCE for dayofyear, retrying with ymd reference");

                IYearMonthDayReference ymdReference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).convertToYearMonthDayReference((IDayOfYearReference)request.getReference());
                if (ymdReference != null) {
                    keyLinkResult = doKeyLink(request, ymdReference);
                }
            }
        }

        return keyLinkResult;
    }

    /**
     * Method implementation helper that takes a reference to override the one specified in the request.
     *
     * @param request The request; its headword or text is used if no override reference is specified.
     * @param overrideReference If non-null, we will use this as the data type reference to key link.
     * @return The result that keylink returned.
     */
    private KeyLinkResult doKeyLink(KeyLinkRequest request, IDataTypeReference overrideReference) {
        UrlPathBuilder urlPathBuilder = new UrlPathBuilder("https://libapi.vendor.example/v1/tool/keylink");

        String preferredResourceId = null;
        boolean preferredResourceIsLectionary = false;
        if (request.getOverrideResource() != null) {
            preferredResourceId = request.getOverrideResource().getResourceId();
            preferredResourceIsLectionary = request.getOverrideResource().isLectionary();
        }
        if (preferredResourceId != null) {
            urlPathBuilder.appendParameter("preferredResourceId", preferredResourceId);
        }

        if (overrideReference != null) {
            // upgrade ymd to dayofyear if pref is lectionary
            if (preferredResourceIsLectionary && overrideReference instanceof IYearMonthDayReference) {
                IDataTypeReference dayOfYearReference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).convertToDayOfYearReference((IYearMonthDayReference)overrideReference);
                if (dayOfYearReference != null) {
                    overrideReference = dayOfYearReference;
                }
            }
            // real reference to be used if present
            try {
                urlPathBuilder.appendParameter("dataTypeReference", URLEncoder.encode(overrideReference.saveToString(), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                Log.e(TAG, ex.toString(), ex);
            }
        } else if (request.getHeadword() != null) {
            // headword fallback
            try {
                // Without a language, the headword is sent as a topic query through rawReference
                // instead of the headword parameter.
                if (request.getLanguage() == null) {
                    String hackedRawQuery = "topic+topics." + request.getHeadword();
                    urlPathBuilder.appendParameter("rawReference", URLEncoder.encode(hackedRawQuery, "UTF-8"));
                } else {
                    urlPathBuilder.appendParameter("headword", URLEncoder.encode(request.getHeadword(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException ex) {
                Log.e(TAG, ex.toString(), ex);
            }
            if (request.getLanguage() != null) {
                urlPathBuilder.appendParameter("language", request.getLanguage());
            }
        } else if (request.getText() != null){
            // raw query fallback
            try {
                urlPathBuilder.appendParameter("rawReference", URLEncoder.encode(request.getText(), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                Log.e(TAG, ex.toString(), ex);
            }
        } else {
            // we don't have any reference to use
            return new KeyLinkResult(KeyLinkError.NOT_PARSED);
        }

        WebServiceConnection connection = null;
        try {
            URI uri = new URI(urlPathBuilder.toUrlPath());
            Log.i(TAG, "Making request for " + uri.toString());

            long requestStartMilliseconds = System.currentTimeMillis();
            connection = WebServiceConnection.open(uri);
            KeyLinkResponse response = (KeyLinkResponse) JsonWebServiceRequest
                .create(
                    connection,
                    KeyLinkResponse.class)
                .setRequestMethod(WebServiceConnection.RequestMethodPost)
                .getJsonResponse()
                .getJsonContent();
            Log.d(TAG, "Request took " + (System.currentTimeMillis() - requestStartMilliseconds) + "ms");
            if (response != null) {
                // With a preferred resource and no fallback allowed, a result from any other
                // resource is reported as NO_RESOURCE.
                if (request.getAllowResourceFallback() || preferredResourceId == null || preferredResourceId.equals(response.resourceId)) {
                    Resource resource;
                    // The caller's already-open resource is reused when the ids match, instead of
                    // opening it a second time.
                    if (request.getAlreadyOpenThreadSafeResource() != null
                            && response.resourceId.equals(request.getAlreadyOpenThreadSafeResource().getResourceId())) {
                        resource = request.getAlreadyOpenThreadSafeResource();
                    } else {
                        resource = LogosServices.getOpenResourceHelper().openResource(response.resourceId, true);
                        Log.d(TAG, "Opened resource " + resource);
                    }

                    if (resource != null) {
                        ResourceTextRange textRange = resource.loadTextRangeFromString(response.textRange);
                        Log.d(TAG, "Loaded text range, non-null? " + (textRange != null));
                        if (textRange != null) {
                            return new KeyLinkResult(textRange);
                        }
                    }

                    return new KeyLinkResult(KeyLinkError.NO_RESOURCE);
                } else {
                    // when client specified a preferred resource, do not return a different resource if keylink didn't return that resource
                    return new KeyLinkResult(KeyLinkError.NO_RESOURCE);
                }
            }
        } catch (URISyntaxException ex) {
            Log.e(TAG, ex.toString(), ex);
        } catch (WebServiceException ex) {
            if (ex.getResponse() != null && ex.getResponse().getStatusCode() == 400) {
                Log.e(TAG, "Bad request", ex);
            } else {
                Log.e(TAG, ex.toString(), ex);
            }
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        // A null response, a bad URI or any web service failure all end up here and are reported
        // as NO_MILESTONE.
        return new KeyLinkResult(KeyLinkError.NO_MILESTONE);
    }

    /**
     * Object responsible for deserializing JSON response from keylink web service.
     */
    @KeepForProguard
    static final class KeyLinkResponse {
        @JsonProperty("resourceId")
        public String resourceId;
        @JsonProperty("textRange")
        public String textRange;
    }
}
