/*
 * Holds one response's status code, header map and lazily read body. getResponseData reads the
 * body stream on first call and caches the bytes, so later calls and getResponseText reuse them.
 * If reading fails, it logs the error body and returns null. Header lookups use the map captured
 * when the request ran and ignore case.
 */
package com.solvolio.utility.net;

import android.util.Log;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class WebServiceResponse {

    private static final String TAG = WebServiceResponse.class.getName();
    /**
     * Null until the body has been read successfully; it stays null with no content or after a
     * failed read, so a later call tries again.
     */
    private byte[] m_responseData;
    private final WebServiceRequest m_request;
    private final int m_statusCode;
    private final Map<String, List<String>> m_headers;
    private final WebServiceReceiveContent m_content;

    public WebServiceResponse(WebServiceRequest request, int statusCode,
            Map<String, List<String>> headers,
            WebServiceReceiveContent content)
    {
        m_request = request;
        m_statusCode = statusCode;
        m_headers = headers;
        m_content = content;
    }

    public WebServiceRequest getRequest() {
        return m_request;
    }

    public int getStatusCode() {
        return m_statusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return m_headers;
    }

    public WebServiceReceiveContent getContent() {
        return m_content;
    }

    public byte[] getResponseData() {
        if (m_responseData == null && m_content != null) {
            // try-with-resources closes the body stream even when copying fails.
            try (InputStream stream = m_content.getStream()) {
                if (stream != null) {
                    m_responseData = ByteStreams.toByteArray(stream);
                }

            } catch (IOException e) {
                // log the error body for debugging
                try (InputStream errStream = m_content.getErrorStream()) {
                    byte[] data = errStream != null ? ByteStreams.toByteArray(errStream) : new byte[0];
                    // Decoded with the platform default charset; a missing error stream logs an
                    // empty string.
                    String errorText = new String(data);
                    Log.w(TAG, "bytes! " + errorText);

                } catch (IOException err) {
                    Log.w(TAG, "caught other exception copying stream to bytes: ", err);
                }

                Log.w(TAG, "caught exception copying stream to bytes: ", e);
            }
        }
        return m_responseData;
    }

    public String getResponseText() {
        byte[] data = getResponseData();
        if (data == null) {
            return null;
        }
        // Decodes with the platform default charset, not any charset the response declares.
        return new String(data);
    }

    public String getResponseEtag() {
        return getValueForHeaderName("Etag");
    }

    private String getValueForHeaderName(String headerField) {
        if (headerField == null) {
            return null;
        }
        // A linear scan rather than get(), so "ETag" matches "Etag" regardless of case;
        // HttpURLConnection's map may hold a null key for the status line, which equalsIgnoreCase
        // treats as no match.
        for (Map.Entry<String, List<String>> entry : m_headers.entrySet()) {
            String key = entry.getKey();
            if (headerField.equalsIgnoreCase(key)) {
                List<String> value = entry.getValue();
                // A header present with no values yields an empty string, unlike null for an
                // absent header; with several values only the first is returned.
                if (value.isEmpty()) {
                    return "";
                }
                return value.get(0);
            }
        }
        return null;
    }
}
