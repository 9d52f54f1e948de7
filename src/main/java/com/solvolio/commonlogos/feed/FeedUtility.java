/*
 * Downloads a feed's XML and turns it into entry objects with plain-text summaries. getFeedData
 * opens a connection to the feed's URL, hands the body to SaxFeedParser, then strips HTML from
 * every summary. Any failure is logged and yields an empty list.
 */
package com.solvolio.commonlogos.feed;

import android.text.Html;
import android.util.Log;

import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public final class FeedUtility
{
    private static final String TAG = FeedUtility.class.getName();
    
    public static List<FeedEntryDataObject> getFeedData(final FeedInfo feed)
    {
        // Starts as the immutable empty list and stays so on a non-200 reply, a missing stream, a
        // null parse result or a WebServiceException; callers must not add to the result.
        List<FeedEntryDataObject> feedDataObjects = Collections.emptyList();
        WebServiceConnection connection = null;
        
        try
        {
            connection = WebServiceConnection.open(feed.url);
            
            int responseCode = connection.getResponseCode();
            
            if(responseCode != 200)
            {
                Log.e(TAG, "WebServiceConnection response code " + responseCode);
                return feedDataObjects;
            }
            
            InputStream inputStream = connection.getInputStream();
            //If the inputStream is null then no data is read or a connection couldn't be made
            //For some reason so we handle this by doing nothing.
            if(inputStream != null)
            {
                List<FeedEntryDataObject> parsedObjects = new SaxFeedParser().parse(feed, inputStream);
                
                if(parsedObjects != null)
                {
                    // Html.fromHtml puts U+FFFC in place of images, so those markers are removed
                    // before trimming, leaving only readable text.
                    for(FeedEntryDataObject entry : parsedObjects)
                        entry.summary = Html.fromHtml(entry.summary).toString().replace("\uFFFC", "").trim();
                    
                    feedDataObjects = parsedObjects;
                }
                
                StreamUtility.closeQuietly(inputStream);
            }
            
        }
        catch(WebServiceException wsEx)
        {
            Log.e(TAG, "exception getting feed data " + feed.url);
            Log.e(TAG, wsEx.getMessage(), wsEx);
        }
        finally
        {
            // The connection is closed on every path, including the early return and the
            // exception.
            if(connection != null)
                connection.close();
        }

        return feedDataObjects;
    }
}
