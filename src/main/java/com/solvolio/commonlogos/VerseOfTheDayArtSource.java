/*
 * Publishes a daily verse image as Muzei artwork. It requests today's verse-of-the-day page
 * without following redirects, takes the verse reference from the redirect target, and parses it
 * for the artwork title and for a view intent that opens the app at that verse. The image URI is
 * built from the same day string, and a new update is scheduled one hour later.
 */
package com.solvolio.commonlogos;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.apps.muzei.api.Artwork;
import com.google.android.apps.muzei.api.RemoteMuzeiArtSource;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Locale;

public class VerseOfTheDayArtSource extends RemoteMuzeiArtSource
{
    /**
     * The day string from DateUtility.toDayString is appended to both URIs, so the image and the
     * reference always refer to the same date.
     */
    private static final String BASE_URI = LogosBaseUri.getBaseUri().bibliaServer +
        "verseoftheday/fullsize.jpg?date=";
    private static final String REFERENCE_BASE_URI = LogosBaseUri.getBaseUri().bibliaServer +
        "verseoftheday/";
    
    public VerseOfTheDayArtSource() 
    {
        super(VerseOfTheDayArtSource.class.getSimpleName());
    }
    
    @Override
    protected void onTryUpdate(int reason) throws RetryException 
    {
        Date todaysDate = new Date();
        
        WebServiceConnection connection = null;
        String redirectReference = null;
        
        try
        {
            String requestUrlFormat = REFERENCE_BASE_URI + DateUtility.toDayString(todaysDate);
            
            connection = WebServiceConnection.open(requestUrlFormat);
            
            // the reference is the last path segment of the redirect target
            connection.getHttpUrlConnection().setInstanceFollowRedirects(false);
            // Only a 302 response yields a reference. Any other status, or a WebServiceException,
            // leaves redirectReference null, and the artwork is still published with an empty
            // title.
            if(connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
            {
                redirectReference = connection.getResponseHeader("Location");
                // For example, a Location of ".../verseoftheday/abc" gives "abc". Without a slash,
                // the whole header value is kept.
                int index = redirectReference == null ? -1 : redirectReference.lastIndexOf('/');
                if(index != -1 && redirectReference != null)
                    redirectReference = redirectReference.substring(index + 1);
            }
        }
        catch(WebServiceException e)
        {
            Log.e("VerseOfTheDayArtSource", e.getMessage(), e);
        }
        finally
        {
            if(connection != null)
                connection.close();
        }
        
        IDataTypeReference verseOfTheDay = null;
        
        if(redirectReference != null)
        {
            // The reference text is parsed with the US-locale format info; if parsing returns
            // null, the title stays empty.
            verseOfTheDay = CommonDataTypes.getInstance().getBibleDataType().getFormatInfo(Locale.US)
                .parseReference(redirectReference);
        }
        
        String byline;
        if(verseOfTheDay == null)
            byline = "";
        else
            byline = verseOfTheDay.renderCurrentLocalePlainText();
        
        Uri uri = Uri.parse(BASE_URI + DateUtility.toDayString(todaysDate));
        
        Intent openAppIntent = new Intent(Intent.ACTION_VIEW);
        openAppIntent.setPackage(getPackageName());
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
            Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // verseOfTheDay may be null here, and it is passed as it is, together with the preferred
        // Bible resource id.
        Uri logosResourceUri = LogosUriUtility.createLogosResUri(
            LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).getPreferredBibleResourceId(),
            verseOfTheDay);
        openAppIntent.setData(logosResourceUri);
        
        // The rendered reference goes into the title, and the fixed verse-of-the-day caption goes
        // into the byline.
        publishArtwork(new Artwork.Builder()
                .title(byline)
                .byline(getString(R.string.verse_of_the_day))
                .imageUri(uri)
                .viewIntent(openAppIntent)
                .build());
        
        // Rescheduling every hour picks up the next day's image soon after the date changes.
        scheduleUpdate(System.currentTimeMillis() + TimeUtility.hoursToMilliseconds(1));
    }
}
