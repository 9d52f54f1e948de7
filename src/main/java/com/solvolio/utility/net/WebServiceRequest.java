/*
 * Runs one HTTP exchange over a WebServiceConnection and wraps the status, headers and unread body
 * stream in a WebServiceResponse. It checks network connectivity, optionally adds the
 * Authorization header, writes any body, reads the status code and lets the account manager check
 * the response headers. Subclasses hook in through willGetResponseCode, didGetResponseCode and
 * createResponse, which run in that order. Account failures become WebServiceException, after a
 * reauthentication broadcast if the user was signed in. The method, content and auth flag must be
 * set before getResponse runs the exchange.
 */
package com.solvolio.utility.net;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.util.Log;

import com.lansavio.account.AccountMissingException;
import com.lansavio.account.NeedsAuthenticationException;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.accounts.AccountManagerUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.NetworkConnectivityUtility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Web service request wrapper around a web service connection
 */
public class WebServiceRequest
{
    private static final String TAG = WebServiceRequest.class.getName();
    private static final boolean LOG_DEBUG = false;

    private final WebServiceConnection m_webServiceConnection;
    /**
     * True by default in both constructors; even then the header is added only when the account
     * manager reports a signed-in user.
     */
    private boolean m_addAuthHeader;
    private URI m_uri;
    private WebServiceSendContent m_content;

    public WebServiceRequest(URI uri)
            throws WebServiceException
    {
        // Opens the connection at construction, so a malformed URI fails here as
        // WebServiceException, before any network check.
        m_webServiceConnection = WebServiceConnection.open(uri.toString());
        m_uri = uri;
        m_addAuthHeader = true;
    }

    public WebServiceRequest(WebServiceConnection webServiceConnection)
    {
        m_webServiceConnection = webServiceConnection;
        try {
            // If the URL is not a valid URI, m_uri stays null and the request still proceeds;
            // executeResponse uses it only in a log line.
            m_uri = m_webServiceConnection.getURL().toURI();
        } catch (URISyntaxException e) {
            Log.w(TAG, "bad URI/URL syntax : " + m_webServiceConnection.getURL());
        }
        m_addAuthHeader = true;
    }

    public WebServiceRequest addAuthHeader(boolean addAuthHeader)
    {
        m_addAuthHeader = addAuthHeader;
        return this;
    }

    public WebServiceResponse getResponse()
            throws WebServiceException
    {
        return executeResponse();
    }

    public WebServiceConnection getWebServiceConnection() {
        return m_webServiceConnection;
    }

    public WebServiceRequest setRequestMethod(String method) {
        try {
            // Unlike the connection's own setter, a failure is swallowed so the builder chain
            // continues.
            getWebServiceConnection().setRequestMethod(method);
        } catch (WebServiceException e) {
            // the request method is left unchanged
        }
        return this;
    }

    public WebServiceSendContent getContent() { return m_content; }

    public void setContent(WebServiceSendContent content) {
        m_content = content;
    }

    protected URI getUri() {
        return m_uri;
    }

    private WebServiceResponse executeResponse()
            throws WebServiceException
    {
        WebServiceResponse response;
        Context context = ApplicationUtility.getApplicationContext();
        // Checked first so an offline device fails fast, without fetching a token or opening a
        // socket.
        if (!NetworkConnectivityUtility.isConnected(context)) {
            Log.e(TAG, "No connected network, aborting WebServiceRequest");
            throw new WebServiceException("No connected network");
        }
        // Both conditions must hold: a signed-in user and the auth flag left on.
        if (LogosServices.getAccountManager(context).isAuthenticated() && m_addAuthHeader) {
            m_webServiceConnection.addAuthorizationHeader();
        }

        try {
            // Runs before the body is written, so a subclass can still change headers or the
            // method here.
            willGetResponseCode();
            if (m_content != null) {
                // Writing the body connects, so headers and the method must be final by this
                // point.
                m_webServiceConnection.setContent(m_content);
            }
            // For a request without content, this call is what actually sends the request.
            int responseCode = m_webServiceConnection.getResponseCode();
            didGetResponseCode();
            
            // Runs before any body is read, and its exceptions are mapped by the catch clauses
            // below.
            m_webServiceConnection.verifyResponseHeaders();

            WebServiceReceiveContent receiveContent = null;
            // A 304 has no body, so the response gets null content and its getResponseData returns
            // null.
            if (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                receiveContent = WebServiceReceiveContent.create(m_webServiceConnection.getHttpUrlConnection());
            }
            // The body is not read here; WebServiceResponse reads it on first request.
            response = new WebServiceResponse(this, responseCode,
                                              m_webServiceConnection.getHttpUrlConnection().getHeaderFields(),
                                              receiveContent);
        } catch (IOException e) {
            throw new WebServiceException("Error getting web response.", e);
        } catch (OperationCanceledException e) {
            throw new WebServiceException("User canceled re-authentication");
        } catch (AuthenticatorException e) {
            throw new WebServiceException("Failed to re-authenticate");
        } catch (AccountMissingException e) {
            // Broadcasts only if still signed in, so anonymous users are not sent to sign in; the
            // exception is thrown in both cases.
            if (m_webServiceConnection.getAccountManager().isAuthenticated()) {
                AccountManagerUtility.sendReauthenticateBroadcast();
            }
            throw new WebServiceException("Account missing, sending broadcast to start re-authentication (if previously authenticated)");
        } catch (NeedsAuthenticationException e) {
            Log.e(TAG, "NeedsAuthentication for request:" + m_uri);
            if (m_webServiceConnection.getAccountManager().isAuthenticated()) {
                AccountManagerUtility.sendReauthenticateBroadcast();
            }
            throw new WebServiceException("Unauthorized, sending broadcast to start re-authentication (if previously authenticated)");
        } catch (SecurityException e) {
            throw new WebServiceException("Error getting web response", e);
        }

        return createResponse(response);
    }

    /**
     * The last hook before the response is returned; the base version passes it through, and a
     * subclass may wrap it or throw.
     */
    protected WebServiceResponse createResponse(
            WebServiceResponse response)
            throws WebServiceException
    {
        return response;
    }

    /**
     * Hook that runs just before the body is written and the status code fetched; throwing aborts
     * the request.
     */
    protected void willGetResponseCode()
            throws WebServiceException
    {
    }

    /**
     * Hook that runs right after the status code arrives and before the response headers are
     * verified.
     */
    protected void didGetResponseCode()
    {
    }
}
