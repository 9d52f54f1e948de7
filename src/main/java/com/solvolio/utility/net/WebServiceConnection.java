/*
 * Wraps one HttpURLConnection to a URL behind a chainable API: callers get an instance from open,
 * set the method, headers, timeout and body, then read the response code, headers or content, and
 * finally call close to disconnect. Each setter returns the same instance so calls can be chained.
 * The constructor sets the timeouts and default headers and looks up the application's account
 * manager, which addAuthorizationHeader and verifyResponseHeaders use to attach a token and check
 * replies. Request properties and the method must be set before a body is written or the response
 * is read, because the connection is established at that point.
 */
package com.solvolio.utility.net;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.net.TrafficStats;
import android.util.Log;

import com.lansavio.account.AccountMissingException;
import com.lansavio.account.NeedsAuthenticationException;
import com.lansavio.account.TrustManagerUtil;
import com.solvolio.commonlogos.AccountManagerBase;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.accounts.AccountManagerUtility;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.android.ApplicationUtility;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Connection to a web service
 */
public class WebServiceConnection implements Closeable
{
    /**
     * Method names for setRequestMethod; GET is HttpURLConnection's default and has no constant
     * here.
     */
    public static String RequestMethodHead = "HEAD";
    public static String RequestMethodPost = "POST";
    public static String RequestMethodPut = "PUT";
    public static String RequestMethodDelete = "DELETE";


    private static final String TAG = WebServiceConnection.class.getName();
    /**
     * Read only in the constructor, so changing it affects connections opened afterwards, not ones
     * already created.
     */
    private static boolean s_trustAllCertificates = false;

    private URL m_url;
    private HttpURLConnection m_connection;
    private AccountManagerBase m_accountManager;

    public static WebServiceConnection open(URI url)
            throws WebServiceException
    {
        // A null URI fails here with NullPointerException from toString, not with the
        // IllegalArgumentException thrown below.
        return open(url.toString());
    }

    public static WebServiceConnection open(String url)
            throws WebServiceException
    {
        if (url == null) {
            throw new IllegalArgumentException("url");
        }

        // MalformedURLException is an IOException, so a badly formed string is wrapped as
        // WebServiceException like any other opening failure.
        try {
            return new WebServiceConnection(new URL(url));
        } catch (IOException | KeyManagementException | NoSuchAlgorithmException e) {
            throw new WebServiceException("Error opening connection.", e);
        }
    }

    public URL getURL()
    {
        return m_url;
    }

    public int getResponseCode()
            throws WebServiceException
    {
        try {
            // The first call sends the request if it has not been sent yet; later calls return the
            // same code.
            return m_connection.getResponseCode();
        } catch (IOException e) {
            throw new WebServiceException("Error getting response.", e);
        }
    }

    @Override
    public void close()
    {
        m_connection.disconnect();
    }

    public WebServiceConnection addAuthorizationHeader()
            throws WebServiceException
    {
        try {
            // Fetches the current token, formats it as the header value and adds it;
            // addRequestProperty appends to an existing Authorization value instead of replacing
            // it.
            m_connection.addRequestProperty("Authorization", m_accountManager.getHttpAuthorizeHeaderValue(m_accountManager.getAuthToken()));
        } catch (IOException e) {
            throw new WebServiceException("Error getting response.", e);
        } catch (OperationCanceledException e) {
            throw new WebServiceException("User canceled re-authentication");
        } catch (AuthenticatorException e) {
            throw new WebServiceException("Failed to re-authenticate");
        } catch (AccountMissingException e) {
            // The broadcast goes out only if the account manager reports a prior login, but the
            // exception is thrown either way.
            if (m_accountManager.isAuthenticated()) {
                AccountManagerUtility.sendReauthenticateBroadcast();
            }
            throw new WebServiceException("Account missing, sending broadcast to start re-authentication (if previously authenticated)");
        } catch (NeedsAuthenticationException e) {
            Log.e(TAG, "NeedsAuthentication for request:" + m_connection.getURL().toString());
            if (m_accountManager.isAuthenticated()) {
                AccountManagerUtility.sendReauthenticateBroadcast();
            }

            throw new WebServiceException("Unauthorized, sending broadcast to start re-authentication (if previously authenticated)");
        }

        return this;
    }

    public WebServiceConnection addIfNoneMatchHeader(String etag)
    {
        return addHeader("If-None-Match", etag);
    }

    public WebServiceConnection addRangeHeader(int startByte, int endByte)
    {
        // HTTP byte ranges include both ends: startByte 0 and endByte 99 give "bytes=0-99", which
        // is 100 bytes.
        addHeader("Range", "bytes=" + startByte + '-' + endByte);
        return this;
    }

    public WebServiceConnection addHeader(String name, String value)
    {
        // setRequestProperty replaces any earlier value with the same name.
        m_connection.setRequestProperty(name, value);
        return this;
    }

    public WebServiceConnection setRequestMethod(String method)
            throws WebServiceException
    {
        try {
            m_connection.setRequestMethod(method);
        } catch (ProtocolException e) {
            throw new WebServiceException("Error setting request method.", e);
        }

        return this;
    }

    public WebServiceConnection setTimeout(int milliseconds)
    {
        // Changes only the connect timeout; the 45 second read timeout from the constructor stays.
        m_connection.setConnectTimeout(milliseconds);
        return this;
    }

    public String getResponseHeader(String name)
    {
        return m_connection.getHeaderField(name);
    }

    public String getResponseEtag()
    {
        return getResponseHeader("Etag");
    }

    public InputStream getInputStream()
            throws WebServiceException
    {
        try {
            // HttpURLConnection throws IOException here for error statuses such as 404, so those
            // arrive as WebServiceException.
            return m_connection.getInputStream();
        } catch (IOException e) {
            throw new WebServiceException("Error getting response input stream.", e);

        }
    }

    public OutputStream getOutputStream()
            throws WebServiceException
    {
        try {
            // Writing a body needs doOutput, as the content setters below set it.
            m_connection.setDoOutput(true);
            return m_connection.getOutputStream();
        } catch (IOException e) {
            throw new WebServiceException("Error getting response input stream.", e);
        }
    }

    public WebServiceConnection setJsonContent(Object object)
            throws WebServiceException
    {
        return setJsonContent(object, false);
    }

    public WebServiceConnection setJsonContent(Object object, boolean useCompression)
            throws WebServiceException
    {
        try {

            String json = JsonUtility.toJson(object);
            // Null or empty JSON writes no body and sets no content headers.
            if (json == null || json.length() == 0) {
                return this;
            }

            byte[] buffer = null;
            // if compression was requested and a compressed buffer was successfully created
            // use that buffer, otherwise fall back to uncompressed json data
            if (useCompression) {
                // A null result from compression means the uncompressed UTF-8 bytes are sent, with
                // the plain JSON headers.
                byte[] compressed = HttpUtility.toHttpCompressedBytes(json.getBytes());
                if (compressed != null) {
                    buffer = compressed;
                    useCompression = true;
                } else {
                    useCompression = false;
                }
            }

            if (buffer == null) {
                buffer = json.getBytes("UTF-8");
            }

            // The headers must be set before getOutputStream, because opening the stream connects,
            // and request properties can't be changed after that.
            m_connection.setRequestProperty("Content-Encoding", useCompression ? "gzip" : "UTF-8");
            m_connection.setRequestProperty("Content-Type", useCompression ? "application/x-vnd.logos.compressed; type=\"application/json\"" : "application/json");
            m_connection.setDoOutput(true);
            OutputStream outputStream = m_connection.getOutputStream();
            outputStream.write(buffer);
            // Closing the stream ends the body; the response can be read afterwards.
            outputStream.close();
        } catch (UnsupportedEncodingException e) {
            throw new WebServiceException("Error setting json content", e);
        } catch (IOException e) {
            throw new WebServiceException("Error setting json content.", e);
        }

        return this;
    }

    public WebServiceConnection setContent(WebServiceSendContent content)
        throws WebServiceException
    {
        if (content == null) {
            return this;
        }

        try {
            // If getBytes returns null, no headers are set and no body is written.
            byte[] buffer = content.getBytes();

            if (buffer != null) {

                // Null encoding or type leaves any header already on the connection, such as a
                // default one, in place.
                String encoding = content.getContentEncoding();
                if (encoding != null) {
                    m_connection.setRequestProperty("Content-Encoding", encoding);
                }

                String contentType = content.getContentType();
                if (contentType != null) {
                    m_connection.setRequestProperty("Content-Type", contentType);
                }

                m_connection.setDoOutput(true);
                OutputStream outputStream = m_connection.getOutputStream();
                outputStream.write(buffer);
                outputStream.close();
            }

        } catch (IOException e) {
            throw new WebServiceException("Error setting content.", e);
        }

        return this;
    }

    public String getResponseContent()
            throws WebServiceException
    {
        String responseContent = null;
        try {
            int responseCode = m_connection.getResponseCode();
            // Only 200 and 201 are read; any other status, including 204 or 304, returns null
            // rather than an empty string.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(m_connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Line breaks are normalized: a body of "a\r\nb" comes back as "a\nb\n", with
                    // a newline after the last line too.
                    builder.append(line).append("\n");
                }
                reader.close();
                responseContent = builder.toString();
            }
        } catch (IOException e) {
            throw new WebServiceException("Error getting response content.", e);
        }

        return responseContent;
    }

    public void verifyResponseHeaders()
            throws AccountMissingException, OperationCanceledException, AuthenticatorException, NeedsAuthenticationException, IOException {
        // When not authenticated, nothing is checked. Otherwise the current token and the
        // connection go to the account manager, whose exceptions pass through unwrapped, unlike in
        // addAuthorizationHeader.
        if (m_accountManager.isAuthenticated()) {
            m_accountManager.checkResponseHeaders(m_accountManager.getAuthToken(), m_connection);
        }
    }

    /**
     * Settings changed on the returned connection bypass this class, and are subject to the same
     * rule that they must come before connecting.
     */
    public HttpURLConnection getHttpUrlConnection() {
        return m_connection;
    }

    public static void setTrustAllCertificates(boolean shouldTrust) {
        s_trustAllCertificates = shouldTrust;
    }

    private WebServiceConnection(URL url)
            throws IOException, KeyManagementException, NoSuchAlgorithmException
    {
        m_url = url;
        // Tags this thread's socket traffic with 1 for TrafficStats accounting; the tag stays on
        // the thread after the constructor returns.
        TrafficStats.setThreadStatsTag(1);
        // openConnection only creates the object without connecting, so the timeouts and headers
        // below can still be set.
        m_connection = (HttpURLConnection)url.openConnection();
        // 15 second connect and 45 second read timeouts; setTimeout can later override only the
        // first.
        m_connection.setConnectTimeout(15 * 1000);
        m_connection.setReadTimeout(45 * 1000);
        HttpUtility.setDefaultHeaders(m_connection);

        // Only works with https; the platform's certificate and host name checks still apply.
        if (s_trustAllCertificates) {
            if (m_connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) m_connection;
                TrustManagerUtil.trustAllCertificates(httpsConnection);
            }
        }

        // Resolved once per connection from the application context and used by the authorization
        // methods.
        m_accountManager = LogosServices.getAccountManager(ApplicationUtility.getApplicationContext());
    }

    public AccountManagerBase getAccountManager() {
        return m_accountManager;
    }
}
