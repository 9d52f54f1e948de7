/*
 * Sends tracked records to the remote view tracking endpoint as one JSON POST. Records are grouped
 * by resource id and version and turned into a TrackedSourcesDto. The call succeeds only on an
 * HTTP 204 reply, and every other outcome surfaces as an IOException.
 */
package com.solvolio.digitallibrary.resourceviewtracking;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

final class WebServiceResourceViewTrackerClientService extends ServiceBase implements IResourceViewTrackerClientService {
    private static final URI RESOURCE_VIEW_TRACKING_URI = URI.create(LogosBaseUri.getBaseUri().resourceViewTrackingService + "submit");

    @Override
    public void submitRecords(
            Iterable<TrackedRecord> records,
            int userId, int deviceAppId
    ) throws IOException {
        // -1 marks an unknown id, and it is rejected before any network work.
        if (deviceAppId == -1 || userId == -1)
            throw new IOException("unknown user or deviceApp Id");

        Map<TrackedResourceInfo, List<TrackedSegmentInfo>> resourceToSegments = Maps.newHashMap();
        for (TrackedRecord record : records) {
            // TrackedResourceInfo equality uses only id and version, so records for the same
            // resource share one list. Segments keep their input order within it.
            List<TrackedSegmentInfo> segments = resourceToSegments.get(record.getResource());
            if (segments == null) {
                segments = Lists.newLinkedList();
                resourceToSegments.put(record.getResource(), segments);
            }
            segments.add(record.getSegment());
        }

        TrackedSourcesDto sources = TrackedSourcesDto.createSourcesDto(
            resourceToSegments,
            Integer.toString(userId),
            Integer.toString(deviceAppId));

        WebServiceConnection webServiceConnection = null;
        try {
            webServiceConnection = WebServiceConnection.open(RESOURCE_VIEW_TRACKING_URI.toString())
                    .setRequestMethod(WebServiceConnection.RequestMethodPost)
                    .setJsonContent(sources);

            int responseCode = webServiceConnection.getResponseCode();
            // Any status other than 204 No Content, including 200, counts as rejection.
            if (responseCode != HttpURLConnection.HTTP_NO_CONTENT)
                throw new IOException("Server did not accept data.");
        } catch (WebServiceException e) {
            // The WebServiceException is wrapped so the only checked failure stays IOException,
            // with the original exception kept as the cause.
            IOException ioException = new IOException("Error making webservice request");
            ioException.initCause(e);
            throw ioException;
        } finally {
            // open may throw before the assignment, hence the null check.
            if (webServiceConnection != null)
                webServiceConnection.close();
        }
    }
}
