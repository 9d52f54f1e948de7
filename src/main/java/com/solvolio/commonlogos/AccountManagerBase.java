/*
 * Base for account managers. Subclasses decide isAuthenticated, while the token, the HTTP
 * authorize header value for a URI and the response-header check are all delegated to the
 * OurAccountManager singleton.
 */
package com.solvolio.commonlogos;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import com.lansavio.account.AccountMissingException;
import com.lansavio.account.NeedsAuthenticationException;
import com.lansavio.account.OurAccountManager;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class AccountManagerBase {
    public abstract boolean isAuthenticated();

    public String getAuthToken() throws AccountMissingException, OperationCanceledException, AuthenticatorException, NeedsAuthenticationException, IOException {
        return OurAccountManager.getInstance().getAuthToken();
    }

    public String getHttpAuthorizeHeaderValue(String uri) throws IOException {
        return OurAccountManager.getInstance().getHttpAuthorizeHeaderValue(uri);
    }

    /**
     * Returns nothing; a rejected response shows up only as a NeedsAuthenticationException
     * propagated from the singleton's check.
     */
    public void checkResponseHeaders(String uri, HttpURLConnection connection) throws NeedsAuthenticationException {
        OurAccountManager.getInstance().checkResponseHeaders(uri, connection);
    }
}
