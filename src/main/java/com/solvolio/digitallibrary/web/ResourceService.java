package com.solvolio.digitallibrary.web;

import android.net.TrafficStats;
import android.net.Uri;
import android.util.Log;

import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.TableOfContentsPath;
import com.solvolio.utility.ProgressListener;
import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.net.HttpUtility;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.UrlPathBuilder;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;
import com.solvolio.utility.net.WebServiceRequest;
import com.solvolio.utility.net.WebServiceResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The resource service communicates with the LibraryApi to retrieve resources.
 */
public final class ResourceService extends ServiceBase
{
    /**
     * The only allowed external domain for resources embedded in a resource
     */
    private static final String EXTERNAL_BAGGAGE_DOMAIN =
        "resources.logoscdn.com/";

    /**
     * Pattern used to detect a resources host that is mapped to the external baggage domain
     */
    private static final Pattern OPTIONAL_EXTERNAL_BAGGAGE_DOMAIN_PATTERN =
        Pattern.compile("resources.assets.solvolio.com/",
            Pattern.CASE_INSENSITIVE | Pattern.LITERAL);

    /**
     * The constant tag name used with log messages for this class.
     */
    private static final String TAG = "ResourceService";

    /**
     * Gets the rich text of the article
     *
     * @param resourceId ID of the resource
     * @param articleId ID of the article to download the rich text in the resource
     * @return rich text
     */
    public String getArticleRichText(String resourceId, String articleId)
    {
        verifyNotClosed();

        UrlPathBuilder pathBuilder = new UrlPathBuilder("article/" +
            LibraryApiUtility.urlEncodeResourceId(resourceId));
        pathBuilder.appendParameter("articleID", articleId);
        pathBuilder.appendParameter("contentType", "xml");

        // The path from UrlPathBuilder is appended with appendEncodedPath, so it is used as is and
        // not encoded a second time; the resource ID is encoded once, by urlEncodeResourceId.
        Uri serviceUri = Uri.parse(ServiceBase.LIBAPI_URL_BASE).buildUpon()
            .appendEncodedPath(pathBuilder.toUrlPath()).build();

        Log.i(TAG, "Getting article rich text " + serviceUri);

        InputStreamReader contentReader = null;
        try
        {
            WebServiceRequest request = new WebServiceRequest(getOrCreateConnectionForUri(
                serviceUri));
            WebServiceResponse response = request.getResponse();
            // The reader is built with no charset, so it uses the platform default charset and not
            // one taken from the response.
            contentReader = new InputStreamReader(response.getContent().getStream());
            return CharStreams.toString(contentReader);
        }
        catch (IOException | WebServiceException e)
        {
            Log.e(TAG, "Failed to download richText for " + serviceUri, e);
            // Any network or read failure gives null, never an exception, so callers must check
            // for null.
            return null;
        }
        finally
        {
            // This runs after the return value is built, so the reader is closed on success and on
            // failure.
            StreamUtility.closeQuietly(contentReader);
        }
    }

    /**
     * Gets preview text for a given reference
     *
     * @param resourceId ID of the resource
     * @param reference IDataTypeReference to the resource
     * @return preview text
     */
    public String getReferencePreview(String resourceId, IDataTypeReference reference)
    {
        verifyNotClosed();

        UrlPathBuilder pathBuilder = new UrlPathBuilder("reference/" +
            LibraryApiUtility.urlEncodeResourceId(resourceId));
        try
        {
            // The reference string is URL-encoded here, before it is added as a parameter. If the
            // encoding fails, the parameter is left out and the request is still sent without it.
            pathBuilder.appendParameter("reference",
                URLEncoder.encode(reference.saveToString(), "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, e.toString(), e);
        }
        pathBuilder.appendParameter("preview", "true");
        pathBuilder.appendParameter("contentType", "xml");

        Uri serviceUri = Uri.parse(ServiceBase.LIBAPI_URL_BASE).buildUpon()
            .appendEncodedPath(pathBuilder.toUrlPath()).build();

        Log.i(TAG, "Getting reference preview " + serviceUri);

        InputStream contentStream = null;
        try
        {
            WebServiceRequest request = new WebServiceRequest(getOrCreateConnectionForUri(serviceUri));
            WebServiceResponse response = request.getResponse();
            contentStream = response.getContent().getStream();

            XmlPullParser parser;
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(contentStream, null);
            // Need to do this check to skip the stuff before the <referencePreview> element.
            parser.nextTag();
            // The response must open with a referencePreview element whose first child is
            // previewText; any other shape throws XmlPullParserException, which is logged, and
            // null is returned.
            parser.require(XmlPullParser.START_TAG, null, "referencePreview");
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "previewText");

            // An empty previewText element yields END_TAG and not TEXT, so the method falls
            // through and returns null.
            if (parser.next() == XmlPullParser.TEXT)
            {
                return parser.getText();
            }
        }
        catch (WebServiceException | XmlPullParserException | IOException e)
        {
            Log.w(TAG, e);
        }
        finally
        {
            StreamUtility.closeQuietly(contentStream);
        }
        return null;
    }

    /**
     * Downloads a resource bundle for a resource.
     *
     * @param resourceId ID of resource to download
     * @param filePath temporary path to download the resource (must exist on the file system)
     * @param progressListener for download progress
     * @param state allows the activity to cancel the download, or null
     * @return true if the download succeeded
     */
    public boolean downloadBundle(String resourceId, File filePath,
        ProgressListener progressListener, WorkState state)
    {
        verifyNotClosed();

        try
        {
            Uri serviceUri = Uri.parse(LIBAPI_URL_BASE).buildUpon()
                .appendEncodedPath("bundle/" +
                    LibraryApiUtility.urlEncodeResourceId(resourceId) + ".zip?bundleVersion=8")
                .build();
            Log.i(TAG, "Downloading bundle " + serviceUri);
            // Cancelling through state is expected to show up as InterruptedIOException; it is
            // logged at info level and not as an error.
            HttpUtility.downloadToFile(serviceUri, filePath, progressListener, state);
            return true;
        }
        catch (InterruptedIOException e)
        {
            // InterruptedIOException is a subclass of IOException, so this catch must come before
            // the general one or cancels would be logged as errors.
            Log.i(TAG, "Download bundle canceled");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Error downloading bundle " + resourceId, e);
        }
        return false;
    }

    /**
     * Downloads the verse map for a Bible.
     *
     * @param resourceId ID of resource to download
     * @param filePath temporary path to download the resource (must exist on the file system)
     * @param state allows the activity to cancel the download, or null
     * @return true if the download succeeded
     */
    public boolean downloadVerseMap(String resourceId, File filePath, WorkState state)
    {
        verifyNotClosed();

        try
        {
            Uri serviceUri = Uri.parse(LIBAPI_URL_BASE).buildUpon()
                .appendEncodedPath("verseMap/" +
                    LibraryApiUtility.urlEncodeResourceId(resourceId) + ".xml")
                .build();
            Log.i(TAG, "Downloading verseMap " + serviceUri);
            HttpUtility.downloadToFile(serviceUri, filePath, null, state);
            return true;
        }
        catch (FileNotFoundException ignored)
        {
            // Ignore
        }
        catch (InterruptedIOException e)
        {
            Log.i(TAG, "Download verseMap canceled");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Error downloading verseMap " + resourceId, e);
        }
        return false;
    }

    /**
     * Downloads the relative position index for a resource.
     *
     * @param resourceId ID of resource to download
     * @param filePath temporary path to download the resource (must exist on the file system)
     * @param state allows the activity to cancel the download, or null
     * @return true if the download succeeded
     */
    public boolean downloadRelativePositionIndex(String resourceId, File filePath,
        WorkState state)
    {
        verifyNotClosed();

        try
        {
            Uri serviceUri = Uri.parse(LIBAPI_URL_BASE).buildUpon()
                .appendEncodedPath("tocIndex/" +
                    LibraryApiUtility.urlEncodeResourceId(resourceId) + ".json")
                .build();
            Log.i(TAG, "Downloading tocIndex " + serviceUri);
            HttpUtility.downloadToFile(serviceUri, filePath, null, state);
            return true;
        }
        catch (InterruptedIOException e)
        {
            Log.i(TAG, "Download tocIndex canceled");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Error downloading tocIndex " + resourceId, e);
        }
        return false;
    }

    /**
     * Downloads a table of contents for a resource.
     *
     * @param resourceId ID of resource to download
     * @param path path to a specific entry so the TOC can be paged or null
     * @param filePath temporary path to download the resource (must exist on the file system)
     * @param state allows the activity to cancel the download, or null
     * @return true if the download succeeded
     */
    public boolean downloadTableOfContents(String resourceId, TableOfContentsPath path,
        File filePath, WorkState state)
    {
        verifyNotClosed();

        try
        {
            UrlPathBuilder pathBuilder = new UrlPathBuilder("toc/" +
                    LibraryApiUtility.urlEncodeResourceId(resourceId) + ".json");

            if (path != null)
            {
                // Each path segment adds its own pathToEntry parameter, in order. For a path of 2,
                // 5 this gives pathToEntry=2 and then pathToEntry=5.
                for (int seg : path.getPath())
                {
                    pathBuilder.appendParameter("pathToEntry", String.valueOf(seg));
                }
                // groupOffset and groupSize are sent only for group paths. A null path asks for
                // the top of the table of contents.
                if (path.isGroup())
                {
                    pathBuilder.appendParameter("groupOffset",
                        String.valueOf(path.getGroupOffset()));
                    pathBuilder.appendParameter("groupSize",
                        String.valueOf(path.getGroupSize()));
                }
            }

            Uri serviceUri = Uri.parse(LIBAPI_URL_BASE).buildUpon()
                .appendEncodedPath(pathBuilder.toUrlPath()).build();
            Log.i(TAG, "Downloading toc " + serviceUri);
            HttpUtility.downloadToFile(serviceUri, filePath, null, state);
            return true;
        }
        catch (InterruptedIOException e)
        {
            Log.i(TAG, "Download toc canceled");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Error downloading toc " + resourceId, e);
        }
        return false;
    }

    /**
     * Downloads a media for a resource.
     *
     * @param uri uri of the media to download
     * @param resourceId ID of the resource containing the media
     * @param path path to media within the resource
     * @param width width constraint for image media
     * @return the downloaded media data, or null if the download failed
     */
    public byte[] getMedia(Uri uri, String resourceId, String path, String width)
    {
        verifyNotClosed();

        // The download runs on a separate thread, but this method blocks in join until it ends, so
        // the caller still waits for the full download.
        GetMediaRunnable mediaRunnable = new GetMediaRunnable(uri, resourceId,
            path, width);
        Thread getMediaThread = new Thread(mediaRunnable);
        getMediaThread.start();
        try
        {
            getMediaThread.join();
        }
        catch (InterruptedException e)
        {
            // If interrupted, the method does not wait any longer and returns whatever data is set
            // by then, which may be null while the download is still running.
            e.printStackTrace();
        }
        // Returns null if the download failed. data is volatile and join gives a happens-before
        // edge, so a completed result is visible here.
        return mediaRunnable.getValue();
    }

    /**
     * Returns a normalized URI for a resource reference: the optional resources host is mapped
     * to the external baggage domain and http is upgraded to https.
     *
     * @param resourceUri The resourceUri.
     * @return uri that is normalized.
     */
    public static URI normalizeResourceUri(URI resourceUri)
    {
        if (resourceUri == null)
        {
            return null;
        }

        String uriString = resourceUri.toString();
        return normalizeResourceUri(uriString, resourceUri);
    }

    /**
     * Returns a normalized URI for a resource reference: the optional resources host is mapped
     * to the external baggage domain and http is upgraded to https.
     *
     * @param originalUri The original uri.
     * @param originalUriForFailure The original uri to return upon failure
     * @return uri that is normalized.
     */
    public static URI normalizeResourceUri(String originalUri, URI originalUriForFailure)
    {
        if (originalUri == null)
        {
            return null;
        }

        String normalizedUriString;
        String uriString = originalUri;
        boolean changed = false;

        Matcher optionalExternalBaggageDomainMatcher =
            OPTIONAL_EXTERNAL_BAGGAGE_DOMAIN_PATTERN.
                matcher(uriString);
        if (optionalExternalBaggageDomainMatcher.find())
        {
            uriString = optionalExternalBaggageDomainMatcher.
                replaceFirst(EXTERNAL_BAGGAGE_DOMAIN);

            changed = true;
        }

        // The scheme check is case-sensitive: "HTTP:" is left as it is.
        if (uriString.startsWith("http:"))
        {
            uriString = uriString.replaceFirst("http:", "https:");

            changed = true;
        }

        // If no change was made then return the original.
        if (!changed && originalUriForFailure != null)
        {
            return originalUriForFailure;
        }

        URI normalizedUri = null;

        try
        {
            normalizedUri = new URI(uriString);
        }
        catch (URISyntaxException e)
        {
            normalizedUriString = uriString;

            Log.e(TAG,
                "Exception normalizing resource uri " + originalUri + " to " + normalizedUriString,
                e);
            // If the rewritten string is not a valid URI, the fallback URI is returned, which may
            // be null.
            normalizedUri = originalUriForFailure;
        }

        return normalizedUri;
    }

    /**
     * Runnable to download a file.
     */
    private class GetMediaRunnable implements Runnable
    {
        /**
         * The downloaded media data, or null.
         */
        private volatile byte[] data = null;

        /**
         * The resourceId.
         */
        private String resourceId;

        /**
         * The uri.
         */
        private Uri uri;

        /**
         * The path.
         */
        private String path;

        /**
         * The width.
         */
        private String width;

        /**
         * Constructor for GetMediaRunnable
         *
         * @param uri The uri
         * @param resourceId The resource ID
         * @param path The relative media path
         * @param width The width
         */
        public GetMediaRunnable(Uri uri, String resourceId, String path, String width)
        {
            super();
            this.uri = uri;
            this.resourceId = resourceId;
            this.path = path;
            this.width = width;
        }

        /** {@inheritDoc} */
        @Override
        public void run() 
        {
            InputStream inputStream = null;
            try 
            {
                // Tag our Thread for traffic stats.
                TrafficStats.setThreadStatsTag(1);

                // Download the file.
                Log.i(TAG, "Downloading media " +  uri); 

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                WebServiceConnection webConnection = getOrCreateConnectionForUri(uri);
                // The Width header is sent only for a non-empty width, so null and "" both mean no
                // size limit.
                if (width != null && !width.isEmpty()) {
                    webConnection.addHeader("Width", width);
                }
                WebServiceRequest request = new WebServiceRequest(webConnection);
                WebServiceResponse response = request.getResponse();
                inputStream = response.getContent().getStream();
                // The whole response is held in memory. The input stream is closed in finally.
                ByteStreams.copy(inputStream, outputStream);
                
                data = outputStream.toByteArray();

            }
            catch(IOException | WebServiceException e)
            {
                String errorMessage = "Error downloading media " + resourceId + ", " + path;
                Log.e(TAG, errorMessage, e);
            }
            finally
            {
                StreamUtility.closeQuietly(inputStream);
            }
        }


        public byte[] getValue() 
        {
           return data;
        }
    }
}
