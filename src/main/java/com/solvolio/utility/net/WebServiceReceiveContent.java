/*
 * Holds an HttpURLConnection so the response body is pulled only on demand, from either the normal
 * stream or the error stream.
 */
package com.solvolio.utility.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class WebServiceReceiveContent
{
    private final HttpURLConnection m_connection;

    public InputStream getStream() throws IOException {
      // getInputStream throws IOException for error statuses, which is why WebServiceResponse
      // falls back to getErrorStream.
      return m_connection != null ? m_connection.getInputStream() : null;
    }

    public InputStream getErrorStream() {
        return m_connection.getErrorStream();
    }

    protected static WebServiceReceiveContent create(final HttpURLConnection connection) {
        if (connection == null) {
            return null;
        }
        return new WebServiceReceiveContent(connection);
    }

    protected WebServiceReceiveContent(HttpURLConnection connection ) {
        m_connection = connection;
    }
}
