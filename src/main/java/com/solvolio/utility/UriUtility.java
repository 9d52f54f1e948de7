/*
 * Static helpers for URIs: parsing that yields null on a syntax error, parameter extraction,
 * fragment encoding, prefix stripping, query appending and taking the last path segment.
 */
package com.solvolio.utility;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class UriUtility {
    private static final String TAG = UriUtility.class.getName();

    public static ParametersDictionary getUrlParameters(String url) {
        ParametersDictionary ret = new ParametersDictionary();
        ret.replaceUrlParameters(url);
        return ret;
    }

    public static URI createFromString(String uriString) {
        try {
            return new URI(uriString);
        }
        catch (URISyntaxException ex) {
            Log.w(TAG, ex);
            return null;
        }
    }

    public static String encodePathFragment(String pathFragment) {

        String encodedPathFragment = "";
        try {
            // The three-argument URI constructor quotes characters not legal in a fragment, so
            // reading the fragment back gives the encoded text, e.g. "a b" becomes "a%20b"; on
            // failure the empty string is returned after logging.
            URI uri = new URI("http", "www.site.example", pathFragment);
            encodedPathFragment = uri.toURL().getRef();
        }
        catch (URISyntaxException | MalformedURLException ex) {
            Log.e(TAG, "failed to encode pathFragment " + pathFragment, ex);
        }

        return encodedPathFragment;
    }

    public static String removeHttpAndWwwFromUrl(String url) {
        StringBuilder sb = new StringBuilder(url);

        if (url.startsWith("http://")) {
            sb.delete(0, "http://".length());
        } else if (url.startsWith("https://")) {
            sb.delete(0, "https://".length());
        }

        if (sb.indexOf("www.") == 0) {
            sb.delete(0, "www.".length());
        }

        return sb.toString();
    }

    public static URI addQueryParameter(URI uri, String parameter, String value) {
        char c = '?';
        if (uri.getRawQuery() != null) {
            c = '&';
        }

        // Parameter and value are appended as given without encoding, and URI.create throws
        // IllegalArgumentException if the result is not valid URI text.
        String newUri = uri.toString() +
                        c +
                        parameter +
                        '=' +
                        value;

        return URI.create(newUri);
    }

    public static String getFilename(URI source) {
        String pathString = source.getPath();
        // Opaque URIs have no path, giving null; "/docs/a.pdf" gives "a.pdf", and a path ending in
        // '/' gives an empty name.
        if (pathString == null) {
            return null;
        }

        int lastPathSepIndex = pathString.lastIndexOf('/');
        if (lastPathSepIndex == -1) {
            return pathString;
        } else {
            return pathString.substring(lastPathSepIndex + 1);
        }
    }
}
