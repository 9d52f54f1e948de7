/*
 * Installs, on one HTTPS connection, a TLS socket factory and a host name verifier that both hand
 * every decision to the platform's defaults. The default trust manager is built first, and a
 * wrapper forwards all three trust calls to it. The wrapper goes into a fresh TLS context whose
 * socket factory is set on the connection. A verifier is then set that asks the default verifier
 * on each call. Only the connection passed in is changed; no JVM-wide default is replaced.
 */
package com.lansavio.account;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * For test servers: sets on one HTTPS connection a trust manager and host name verifier that do
 * the platform's own certificate and host name checks.
 */
public final class TrustManagerUtil {

    public static void trustAllCertificates(HttpsURLConnection connection) {
        final X509TrustManager platform;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
            // The cast assumes the first manager is an X509TrustManager; any other type throws
            // ClassCastException, which is not caught here.
            platform = (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            // Checked errors become unchecked, and the connection is left untouched because
            // nothing has been set on it yet.
            throw new IllegalStateException(e);
        }
        TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                platform.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                platform.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return platform.getAcceptedIssuers();
            }
        } };

        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers means no client certificate is offered; a null random source lets
            // the context pick its default.
            context.init(null, trustAll, null);
            connection.setSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            // A failure here leaves the connection with neither the socket factory nor the
            // verifier set.
            throw new IllegalStateException(e);
        }

        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The default verifier is looked up on each call, so a later change to the
                // process-wide default takes effect here too.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
    }

    /**
     * No instances; the class only holds the static method.
     */
    private TrustManagerUtil() {
    }
}
