/*
 * Points one HTTPS connection at a TLS context whose only trust manager accepts every client and
 * server chain, then gives the connection a host name verifier that accepts every host. Only the
 * connection passed in changes, because the socket factory and the verifier are set on that
 * instance and not as defaults.
 */
package com.lansavio.account;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * For test servers only: lets one HTTPS connection accept any certificate and host name.
 */
public final class TrustManagerUtil {

    public static void trustAllCertificates(HttpsURLConnection connection) {
        TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // An empty array rather than null, so no issuer is ever named.
                return new X509Certificate[0];
            }
        } };

        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustAll, null);
            connection.setSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            // A missing TLS algorithm or a failed init is rethrown unchecked, so callers declare
            // nothing; the host name verifier is then not set.
            throw new IllegalStateException(e);
        }

        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }

    private TrustManagerUtil() {
    }
}
