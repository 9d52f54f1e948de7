/*
 * Fetches reading plan templates over HTTP from a base URI that is parsed once when the class is
 * initialized. getTemplates pages through the template list ten at a time, using the count already
 * received as the offset. getTemplate fetches one template by id. Both methods log a non-200
 * status or a WebServiceException as a warning instead of throwing, and return what they have: a
 * partial or empty list, or null.
 */
package com.solvolio.documents.contracts.readingplan;

import android.net.Uri;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.JsonWebServiceResponse;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.WebServiceException;

import java.net.HttpURLConnection;
import java.util.List;

@KeepForProguard
@SuppressWarnings("unused")
public final class ReadingPlanTemplateService extends ServiceBase {
    private static final String TAG = "ReadingPlansService";
    /**
     * Static final, so the base URI is read and parsed once, at class initialization.
     */
    private static final Uri BASE_URI =
            Uri.parse(LogosBaseUri.getBaseUri().readingPlansSyncService);

    /**
     * Gets the available reading plan templates.
     *
     * @return a list of reading plan templates
     */
    public List<ReadingPlanTemplate> getTemplates() {
        // Each pass asks for up to 10 templates, starting at the current result size, and updates
        // total from the response. The loop continues while fewer than total have been received;
        // for example, a total of 23 gives offsets 0, 10 and 20.
        List<ReadingPlanTemplate> result = Lists.newArrayList();
        int total = 0;
        do { // Repeat till all results are received.
            Uri uri = BASE_URI.buildUpon()
                    .appendPath("templates")
                    .appendQueryParameter("limit", "10")
                    .appendQueryParameter("offset", String.valueOf(result.size()))
                    .build();

            try {
                JsonWebServiceRequest<ReadingPlanListTemplatesResponse> request =
                    JsonWebServiceRequest.create(getOrCreateConnectionForUri(uri), new TypeReference<ReadingPlanListTemplatesResponse>() {
                    });

                JsonWebServiceResponse<ReadingPlanListTemplatesResponse> response = request.getJsonResponse();

                // Every failure path below sets total to 0. This ends the loop at the while check
                // and keeps the pages already collected in result.
                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    ReadingPlanListTemplatesResponse templateResponse = response.getJsonContent();
                    if (templateResponse != null && !templateResponse.templates.isEmpty()) {
                        // Throws if templates is null. If a page adds nothing, the loop stops and
                        // returns the pages already received.
                        result.addAll(templateResponse.templates);
                        // total is taken from each page, so the most recent response decides when
                        // the loop stops.
                        total = templateResponse.total;
                    } else {
                        total = 0;
                    }
                } else {
                    total = 0;
                    Log.w(TAG, "ReadingPlanTemplate list request received status code " + response.getStatusCode());
                }
            } catch (WebServiceException e) {
                total = 0;
                Log.w(TAG, "Exception while getting reading plan templates", e);
            }
        } while (result.size() < total);

        return result;
    }

    /**
     * Gets the details of a reading plan template.
     *
     * @param id the reading plan template ID
     * @return details of the reading plan template
     */
    public ReadingPlanTemplate getTemplate(String id) {
        // appendPath encodes the id as a single path segment, giving a URI of the form
        // base/templates/{id}.
        Uri uri = BASE_URI.buildUpon()
                .appendPath("templates")
                .appendPath(id)
                .build();
        try {
            JsonWebServiceRequest<ReadingPlanTemplate> request = JsonWebServiceRequest.create(getOrCreateConnectionForUri(uri), new TypeReference<ReadingPlanTemplate>() {
            });

            JsonWebServiceResponse<ReadingPlanTemplate> response = request.getJsonResponse();

            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                return response.getJsonContent();
            } else {
                Log.w(TAG, "ReadingPlanTemplate request receieved status code " + response.getStatusCode());
            }
        } catch (WebServiceException e) {
            Log.w(TAG, "Exception while getting reading plan template with id: " + id, e);
        }
        // Reached after a non-200 status or a WebServiceException, so null means the template
        // could not be fetched.
        return null;
    }
}
