/*
 * Fetches word-lookup data for one resource from the library server and keeps only the words that
 * overlap a queried text range. getWordLookupData builds a request URI from the server base, the
 * resource id and the serialized start of the range, then reads the JSON response into a DTO. It
 * passes that DTO to matchResponseTextRange, which maps each word's indexed offset back to a
 * resource text range while holding a per-resource lock. The service owns a clone of its resource
 * and closes that clone in close.
 */
package com.solvolio.commonlogos.wordlookup.model;

import android.net.Uri;
import android.util.Log;

import com.google.common.collect.ImmutableList;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.wordlookup.viewinterface.IWordLookup;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.WebServiceException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WordLookupService extends ServiceBase implements IWordLookup
{
    private final Resource m_resource;

    public WordLookupService(final Resource resource)
    {
        // The clone is what close releases, which leaves the passed resource to its caller.
        m_resource = resource.cloneResource();
    }

    @Override
    public ImmutableList<WordData> getWordLookupData(
            final ResourceTextRange textRange,
            final String resourceId)
    {
        verifyNotClosed();

        String encodedSerializedTrigger;
        // With no range, the position parameter is sent empty. matchResponseTextRange then keeps
        // no word, so a successful response yields an empty list rather than null.
        if (textRange != null)
        {
            encodedSerializedTrigger = textRange.getStart().saveToString();
        }
        else
        {
            encodedSerializedTrigger = "";
        }

        try
        {
            String path = "wordLookup/" + URLEncoder.encode(resourceId, "UTF-8") + "?" +
                "contentType=json&position=" + URLEncoder.encode(encodedSerializedTrigger, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("WordLookupService", e.toString(), e);
        }

        try
        {
            // Buildin' my own URIs
            Uri.Builder builder = new Uri.Builder().encodedPath(LogosBaseUri.getBaseUri().libraryServerSecure);
            // appendPath and appendQueryParameter encode the resource id and position themselves,
            // so the raw serialized start is passed here.
            Uri uri = builder.appendPath("wordLookup").appendPath(resourceId)
                .appendQueryParameter("contentType", "json")
                .appendQueryParameter("position", encodedSerializedTrigger).build();

            Log.i("WordLookupService", "Requesting word lookup - " + uri);

            JsonWebServiceRequest<WordLookupResponseDto> serviceRequest =
                JsonWebServiceRequest.create(getOrCreateConnectionForUri(uri), WordLookupResponseDto.class);

            WordLookupResponseDto wordLookupResponseDto =
                serviceRequest.getJsonResponse().getJsonContent();

            // Returns null, not an empty list, when the response body is empty or the request
            // throws WebServiceException.
            if (wordLookupResponseDto != null)
                return matchResponseTextRange(wordLookupResponseDto, textRange);
        }
        catch (WebServiceException e)
        {
            Log.e("WordLookupService", "loadWordLookup failed", e);
        }

        return null;
    }

    @Override
    public void close()
    {
        verifyNotClosed();

        super.close();
        m_resource.close();
    }

    /**
     * A null textRange keeps no word, since no word's range can intersect it.
     */
    private ImmutableList<WordData> matchResponseTextRange(
            final WordLookupResponseDto wordLookupResponseDto,
            final ResourceTextRange textRange)
    {
        // The lock is keyed by resource id and held while every indexed offset is mapped through
        // m_resource. Try-with-resources releases it even if the mapping throws.
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId()))
        {
            // Keep only the word data whose text range intersects the queried textRange
            ImmutableList.Builder<WordData> builder = ImmutableList.builder();
            for (WordData wordData : wordLookupResponseDto.wordDataList)
            {
                // Map the offset back to resource text offsets
                ResourceTextRange overlappedTextRange = m_resource.createTextRangeFromIndexedOffset(
                        wordData.indexedOffset, wordData.indexedLength, WorkState.NONE);

                // A word whose indexed offset maps to no resource range is dropped rather than
                // failing the whole list.
                if (overlappedTextRange != null && textRange != null && textRange.intersect(overlappedTextRange))
                {
                    builder.add(wordData);
                }
            }
            return builder.build();
        }
    }

    @KeepForProguard
    static class WordLookupResponseDto
    {
        public WordData[] wordDataList;
    }
}
