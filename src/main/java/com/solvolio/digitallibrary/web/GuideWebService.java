/*
 * Fetches the page at a guide URI and returns its body as a UTF-8 string, or null on failure.
 * Every failure stores an Android string resource id in m_error, which callers read through
 * getErrorCode() after a null result. The request step, the status check and the body read each
 * map their failures to their own message ids.
 */
package com.solvolio.digitallibrary.web;

import android.util.Log;

import com.solvolio.commonlogos.R;
import com.solvolio.utility.LoggingStopwatch;
import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.TryResult;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;
import com.solvolio.utility.net.WebServiceRequest;
import com.solvolio.utility.net.WebServiceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

public class GuideWebService extends ServiceBase {

    private static final String TAG = GuideWebService.class.getName();

    /**
     * Written only on failure paths and never cleared. After a successful call it still holds the
     * id from the most recent failure, or 0 if none has occurred.
     */
    private int m_error;

    public String getGuideHtml(final URI guideUri) {
        WebServiceRequest request = null;
        WebServiceResponse response = null;
        LoggingStopwatch stopwatch = LoggingStopwatch.start(TAG);
        try {
            WebServiceConnection connection = getOrCreateConnectionForUri(guideUri.toString());
            connection.setTimeout(65000);
            request = new WebServiceRequest(connection);
            response = request.getResponse();
        } catch (WebServiceException e) {
            Log.e(TAG, e.getMessage(), e);
            Log.e(TAG, "Did not successfully validate URI" + guideUri);
            m_error = R.string.connection_timed_out;
            return null;
        }
        catch (NullPointerException e) {
            Log.e(TAG, e.getMessage(), e);
            m_error = R.string.reference_not_found;
            return null;
        }
        catch (IllegalStateException e) {
            Log.e(TAG, "Error loading URL: " + guideUri, e);
            m_error = R.string.error_processing_word_study_request;
            return null;
        }
        // Timing is logged only when the request itself succeeds; the early returns above skip it.
        stopwatch.stop("Guide request took %s");

        int responseCode = response.getStatusCode();
        // Any status other than 200, other 2xx codes included, is reported as reference_not_found.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            Log.e(TAG, "Response code " + responseCode);
            m_error = R.string.reference_not_found;
            return null;
        }
        String result = null;
        InputStream inputStream;
        try {
            inputStream = response.getContent().getStream();
            // readToEndAndClose reports failure through stream.success instead of throwing. That
            // case and any exception thrown here both leave result null and set internal_error.
            TryResult<byte[]> stream = StreamUtility.readToEndAndClose(inputStream);
            if (stream.success) {
                result = new String(stream.result, "UTF-8");
            } else {
                Log.e(TAG, "Error reading content stream");
                m_error = R.string.internal_error;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error streaming website data", e);
            m_error = R.string.internal_error;
        } catch (Exception e) {
            Log.e(TAG, "Error reading web page", e);
            m_error = R.string.internal_error;
        }
        return result;
    }

    public int getErrorCode() {
        return m_error;
    }
}
