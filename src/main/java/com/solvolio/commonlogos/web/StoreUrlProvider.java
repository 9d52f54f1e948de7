/*
 * Builds store web addresses from a fixed base URI: the store page, a resource page, a product
 * page and an audio-filtered store page. Each method starts from a fresh builder copied from the
 * base, so calls do not affect one another. The audio variant reads any filters already on the
 * store URI. It rewrites the query through updateUriParameter, which keeps the other parameters.
 */
package com.solvolio.commonlogos.web;

import android.net.Uri;

import java.util.Set;

public class StoreUrlProvider
{
    private final Uri m_baseUri;
    private final String m_storePath;

    public StoreUrlProvider(Uri baseUri, String storePath)
    {
        m_baseUri = baseUri;
        m_storePath = storePath;
    }

    public Uri getStoreUrl()
    {
        Uri.Builder builder = m_baseUri.buildUpon();

        builder.appendEncodedPath(m_storePath);

        return builder.build();
    }

    public Uri getResourceUri(String resourceId)
    {
        Uri.Builder builder = m_baseUri.buildUpon();

        builder.appendEncodedPath("resource");
        // Colons become dollar signs in the path segment; for example, LLS:1.0.30 becomes
        // LLS$1.0.30.
        builder.appendEncodedPath(resourceId.replace(':', '$'));

        return builder.build();
    }

    public Uri getProductUri(long productSku, String productVariantName)
    {
        Uri.Builder builder = m_baseUri.buildUpon();

        builder.appendEncodedPath("product");
        builder.appendEncodedPath(Long.toString(productSku));
        // The variant name is appended as given, after the SKU, giving product/12345/name.
        builder.appendEncodedPath(productVariantName);

        return builder.build();
    }

    public Uri getAudioUri()
    {
        Uri baseUri = getStoreUrl();

        final String fullTypeFilter = "resourcetype-audio_Resource Type";
        // getQueryParameter returns the first filters value, decoded.
        String type = baseUri.getQueryParameter("filters");
        // When the query is rebuilt, appendQueryParameter percent-encodes the plus joiner and
        // spaces, so the filter text travels encoded.
        if (type != null && !type.isEmpty())
        {
            // The query may already contain other type filters so append audio.
            return updateUriParameter(baseUri, "filters", type + '+' + fullTypeFilter);
        }
        else
        {
            // There isn't an existing type filter, simply add audio.
            return updateUriParameter(baseUri, "filters", fullTypeFilter);
        }
    }

    private Uri updateUriParameter(Uri uri, String key, String newValue)
    {
        // Names are captured before clearQuery so the original parameters can be added back.
        Set<String> keys = uri.getQueryParameterNames();
        Uri.Builder builder = uri.buildUpon();
        builder.clearQuery();

        if (!keys.contains(key))
        {
            // A key that was not present is added first, ahead of the existing parameters.
            builder.appendQueryParameter(key, newValue);
        }

        for (String k : keys)
        {
            if (!k.equals(key))
            {
                // Only the first value of each name is re-added, so repeated parameters collapse
                // to one.
                builder.appendQueryParameter(k, uri.getQueryParameter(k));
            }
            else
            {
                // The target key keeps its original position but takes the new value.
                builder.appendQueryParameter(k, newValue);
            }
        }

        return builder.build();
    }
}
