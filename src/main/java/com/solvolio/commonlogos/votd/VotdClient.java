/*
 * Queries the verse-of-the-day web service over HTTP and maps the JSON reply into VerseOfTheDayDto
 * objects. Both public methods build a query URI on the shared base path and pass it to
 * getResultForUri. That method opens the connection and signs it with an OAuth header built from
 * the product's consumer token and secret. It then parses the body and keeps only the first item.
 * A malformed URL, an I/O error or an empty item list each yield null instead of an exception.
 */
package com.solvolio.commonlogos.votd;

import android.net.Uri;
import android.util.Log;

import com.lansavio.account.OAuthUtility;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.net.HttpUtility;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VotdClient
{
    /**
     * Computed once at class load from the configured base URI; every query adds its parameters to
     * this path.
     */
    private static final String s_baseUri = LogosBaseUri.getBaseUri().verseOfTheDayService + "verses";

    /**
     * Wire values sent as the layout query parameter.
     */
    public enum Layout
    {
        Widescreen("widescreen"), Fullscreen("fullscreen");

        private final String m_value;

        Layout(String value)
        {
            m_value = value;
        }

        public String getValue()
        {
            return m_value;
        }
    }

    /**
     * Sort mode sent as the first part of the fileSort parameter, ahead of the requested size.
     */
    public enum FileSort
    {
        Fit("fit"), Fill("fill");

        private final String m_value;

        FileSort(String value)
        {
            m_value = value;
        }

        public String getValue()
        {
            return m_value;
        }
    }

    public VerseOfTheDayDto getVerse(Date day, Locale locale, Layout layout, int width, int height, FileSort fileSort)
    {
        String dayString = DateUtility.toDayString(day);
        String language = locale.getLanguage();
        // Example: Fit with width 1920 and height 1080 gives fit:1920x1080.
        String fileSortWithSize = String.format("%s:%sx%s", fileSort.getValue(), String.valueOf(width), String.valueOf(height));

        // Each limit is 1 because only one verse is used: getResultForUri returns just the first
        // item.
        Uri uri =
                new Uri.Builder()
                        .encodedPath(s_baseUri)
                        .appendQueryParameter("date", dayString)
                        .appendQueryParameter("language", language)
                        .appendQueryParameter("layout", layout.getValue())
                        .appendQueryParameter("fileSort", fileSortWithSize)
                        .appendQueryParameter("fileLimit", "1")
                        .appendQueryParameter("minFiles", "1")
                        .appendQueryParameter("limit", "1")
                        .build();

        return getResultForUri(uri);
    }

    public String getReferenceUriWithAssetID(String assetID)
    {
        // A null or empty id returns null without any network call.
        if (assetID == null || assetID.length() == 0)
            return null;

        // fields=items.reference asks only for each item's reference, so other DTO fields can stay
        // at their defaults.
        Uri uri =
                new Uri.Builder()
                        .encodedPath(s_baseUri)
                        .appendQueryParameter("id", assetID)
                        .appendQueryParameter("fields", "items.reference")
                        .appendQueryParameter("limit", "1")
                        .build();

        VerseOfTheDayDto result = getResultForUri(uri);
        // Null when no item came back or the item carries no reference.
        return result != null && result.reference != null ? result.reference.value : null;
    }

    private VerseOfTheDayDto getResultForUri(Uri uri)
    {
        URL url;
        try {
            // The android Uri is turned into a java.net.URL so HttpURLConnection can open it; a
            // malformed string is printed and yields null.
            url = new URL(uri.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        HttpURLConnection urlConnection = null;
        // Starts empty so the final size check still works when the request fails or parsing gives
        // null.
        List<VerseOfTheDayDto> items = Collections.emptyList();
        String consumerToken = CommonLogosServices.getProductConfiguration().getConsumerToken();
        String consumerSecret = CommonLogosServices.getProductConfiguration().getConsumerSecret();

        try {
            urlConnection = (HttpURLConnection) url.openConnection();

            // Every request carries an OAuth authorization header from the consumer credentials,
            // plus the app's user agent.
            urlConnection.setRequestProperty("Authorization", OAuthUtility.getAuthorizationHeader(consumerToken, consumerSecret));
            urlConnection.setRequestProperty("User-Agent", HttpUtility.getUserAgent());

            // For HTTP error statuses getInputStream throws an IOException, which is logged below
            // and leaves items empty.
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            VerseOfTheDayQueryResultDto result = JsonUtility.fromJson(new InputStreamReader(in), VerseOfTheDayQueryResultDto.class);

            if (result != null)
                items = result.items;
        } catch (IOException e) {
            Log.w("VotdClient", e);
        } finally {
            // The connection is released whether or not the read succeeded.
            if (urlConnection != null) urlConnection.disconnect();
        }

        // Only the first verse is returned; an empty list gives null.
        return items.size() != 0 ? items.get(0) : null;
    }

}
