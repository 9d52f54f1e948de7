/*
 * Fetches community-note summaries for a resource from the community web service and turns them
 * into note-info objects. The Resource overload first maps the resource to an alternate id through
 * the library catalog. It then calls the string overload, which builds a notes/aggregate URL and
 * sends a conditional request carrying the caller's ETag. The JSON reply is parsed into a
 * CommunityNoteInfosResult. A 304, whether returned or thrown, yields null notes with the caller's
 * ETag; other service errors are logged and give null.
 */
package com.solvolio.commonlogos.web;

import android.net.Uri;
import android.util.Log;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ReferenceCommunityNoteInfo;
import com.solvolio.commonlogos.TextRangeCommunityNoteInfo;
import com.solvolio.commonlogos.communitynotes.CommunityNoteInfosResult;
import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.web.NotesAggregateDto;
import com.solvolio.digitallibrary.web.NotesAggregatePositionDto;
import com.solvolio.digitallibrary.web.NotesReferenceDto;
import com.solvolio.utility.UrlEncoding;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.JsonWebServiceResponse;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.UrlPathBuilder;
import com.solvolio.utility.net.WebServiceException;

import java.net.HttpURLConnection;
import java.util.List;

public final class LansavioService extends ServiceBase
{
    private static final String TAG = "LansavioService";

    /**
     * Read once at class load; each request path is appended to it.
     */
    private static final String COMMUNITY_URL_BASE = LogosBaseUri.getBaseUri().communityService;

    public LansavioService() { }

    public CommunityNoteInfosResult getNotesAggregate(Resource resource, IDataTypeReference reference, int offset, int length, String eTag)
    {
        // The service is queried with the catalog's alternate id, not the resource's own. Without
        // one, no request is made and null is returned.
        String alternateResourceId = LogosServices.getLibraryCatalog().getAlternateResourceIdForUri(resource.getResourceId());
        if (alternateResourceId != null)
            return getNotesAggregate(alternateResourceId, resource.getVersion(), reference, offset, length, eTag);

        Log.w(TAG, "No alternate resource id for " + resource.getResourceId());
        return null;
    }

    public CommunityNoteInfosResult getNotesAggregate(String resourceId, String version, IDataTypeReference reference, int offset, int length, final String eTag)
    {
        verifyNotClosed();

        // Declared outside the try so the log lines below can show it; stays null when no
        // reference is passed.
        String referenceString = null;

        try
        {
            UrlPathBuilder urlPathBuilder = new UrlPathBuilder("notes/aggregate");
            urlPathBuilder.appendParameter("resource", resourceId);
            urlPathBuilder.appendParameter("resourceVersion", version);
            if (reference != null)
            {
                referenceString = reference.saveToString();
                // The saved reference string is URL-encoded before it becomes the references
                // parameter.
                urlPathBuilder.appendParameter("references", UrlEncoding.encode(referenceString));
            }
            // Offset and length select the text range of the resource being queried.
            urlPathBuilder.appendParameter("resourceTextOffset", String.valueOf(offset));
            urlPathBuilder.appendParameter("resourceTextLength", String.valueOf(length));

            // The built path is appended as already encoded, so parameter values reach the URL
            // exactly as UrlPathBuilder produced them.
            Uri uri = Uri.parse(COMMUNITY_URL_BASE).buildUpon().appendEncodedPath(urlPathBuilder.toUrlPath()).build();

            Log.i(TAG, "Making request: " + uri);

            JsonWebServiceRequest request = JsonWebServiceRequest.create(getOrCreateConnectionForUri(uri), NotesAggregateDto.class);

            // Sending the ETag as If-None-Match lets the server answer 304 when the notes are
            // unchanged.
            request.getWebServiceConnection().addIfNoneMatchHeader(eTag);

            JsonWebServiceResponse response = request.getJsonResponse();

            if (response.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED)
            {
                Log.i(TAG, "Not modified");
                // A 304 has no body, so notes are null and the caller's ETag comes back with the
                // status.
                return new CommunityNoteInfosResult(null, eTag, response.getStatusCode());
            }
            else
            {
                NotesAggregateDto notesAggregateDto = (NotesAggregateDto) response.getJsonContent();
                // Raw List because it mixes reference-based and text-range infos; stays null when
                // the body parsed to null.
                List notes = null;

                if (notesAggregateDto != null)
                {
                    notes = Lists.newArrayList();
                    IDataTypeManager lbxDataTypeManager =
                            LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext());

                    // A position with a start reference becomes a reference note. One without a
                    // start reference but with a resource offset becomes a text-range note. A
                    // position with neither is dropped.
                    for (NotesAggregatePositionDto position : notesAggregateDto.getPositions())
                    {
                        NotesReferenceDto notesReference = position.getStartReference();
                        if (notesReference != null)
                        {
                            // A raw reference the data type manager cannot load is logged and
                            // skipped, so one bad entry does not fail the whole result.
                            IDataTypeReference dataTypeRef = lbxDataTypeManager.tryLoadReference(notesReference.getRaw());
                            if (dataTypeRef != null)
                                notes.add(new ReferenceCommunityNoteInfo(resourceId, dataTypeRef, position.getCurrentAccountHasNote()));
                            else
                                Log.w(TAG, "Invalid bible reference: " + notesReference.getRaw());
                        }
                        else
                        {
                            if (position.getResourceOffset() != null)
                            {
                                notes.add(new TextRangeCommunityNoteInfo(resourceId, position.getResourceOffset().intValue(), position.getCurrentAccountHasNote()));
                            }
                        }
                    }
                }

                if (notes == null)
                    Log.i(TAG, "Null notes for resource " + resourceId + " reference " + referenceString + " article offset " + offset + " length " + length);
                else
                    Log.i(TAG, "Notes count " + notes.size() + " for resource " + resourceId + " reference " + referenceString + " article offset " + offset + " length " + length);

                // The response's own ETag is returned so the next call can send it back as
                // If-None-Match.
                return new CommunityNoteInfosResult(notes, response.getResponseEtag(), response.getStatusCode());
            }
        }
        catch (WebServiceException e)
        {
            // A 304 surfaced as a WebServiceException is treated the same as a returned 304.
            if (e.getResponse() != null && e.getResponse().getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED)
            {
                Log.i(TAG, "Not modified");
                return new CommunityNoteInfosResult(null, eTag, e.getResponse().getStatusCode());
            }
            else
            {
                Log.e(TAG, "getNotesAggregate() failed", e);
            }
        }
        // Reached only after a WebServiceException that was not a 304.
        return null;
    }
}
