/*
 * Builds store listing URIs for one package name given to the factory method. The Amazon and
 * Google Play links differ in scheme, host, path and query key (p versus id), and
 * appendQueryParameter encodes the package name into the query.
 */
package com.solvolio.utility.android;

import android.net.Uri;

public final class AppStoreProvider {
    private final String m_packageName;

    public static AppStoreProvider forPackage(String packageName) {
        return new AppStoreProvider(packageName);
    }

    public Uri getAmazonAppstoreUri() {
        return new Uri.Builder()
            .scheme("http")
            .authority("www.amazon.com")
            .encodedPath("gp/mas/dl/android")
            .appendQueryParameter("p",m_packageName)
            .build();
    }

    public Uri getGooglePlayAppstoreUri() {
        return new Uri.Builder()
            .scheme("https")
            .authority("play.google.com")
            .encodedPath("store/apps/details")
            .appendQueryParameter("id", m_packageName)
            .build();
    }

    private AppStoreProvider(String packageName) {
        m_packageName = packageName;
    }
}
