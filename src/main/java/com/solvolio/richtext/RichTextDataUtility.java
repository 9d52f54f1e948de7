/*
 * Turns a data element into a URI, or returns null when the element carries nothing usable. An
 * element that already holds a URI returns it directly. Otherwise the element is checked first as
 * a reference and then as a resource link, and the URI is built from the matching URI type.
 */
package com.solvolio.richtext;

import android.net.Uri;
import android.util.Log;

import com.google.common.base.Strings;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.datatypes.RichTextReference;
import com.solvolio.digitallibrary.LogosRefUri;
import com.solvolio.digitallibrary.LogosResUri;
import com.solvolio.digitallibrary.LogosResUriData;
import com.solvolio.digitallibrary.RichTextResourceLink;

/**
 * Static utilities for working with RichTextData.
 */
public final class RichTextDataUtility
{
    private RichTextDataUtility() {}

    /**
     * Only URI links are answered here. Every other element goes to the second method, and its
     * null results pass straight through.
     */
    public static Uri tryCreateUri(RichTextData data)
    {
        RichTextUriLink uri_link = data instanceof RichTextUriLink ? (RichTextUriLink) data : null;
        if (uri_link != null)
            return uri_link.getUri();

        return tryCreateLogosUri(data);
    }

    public static Uri tryCreateLogosUri(RichTextData data)
    {
        RichTextReference ref = data instanceof RichTextReference ? (RichTextReference) data : null;
        if (ref != null)
        {
            IDataTypeReference reference = ref.reference;
            if (reference != null)
                return new LogosRefUri(reference).getUri();

            // A reference without a target is logged and then falls through to the resource link
            // check instead of returning at once.
            Log.e("RichTextDataUtility", "RichTextReference has 'null' Reference property.");
        }

        RichTextResourceLink resource_link = data instanceof RichTextResourceLink ? (RichTextResourceLink) data : null;
        if (resource_link != null)
        {
            // A link without a resource id is treated as a plain reference: its reference becomes
            // the URI if it has one, and otherwise the result is null.
            if (Strings.isNullOrEmpty(resource_link.resourceId))
            {
                IDataTypeReference reference = resource_link.reference;
                return reference != null ? new LogosRefUri(reference).getUri() : null;
            }

            // With a resource id, all seven link properties are copied into the URI data, so the
            // URI also keeps headword, article, position and offset.
            LogosResUriData uri_data = new LogosResUriData();
            uri_data.resourceId = resource_link.resourceId;
            uri_data.headword = resource_link.headword;
            uri_data.reference = resource_link.reference;
            uri_data.overrideReference = resource_link.overrideReference;
            uri_data.article = resource_link.article;
            uri_data.position = resource_link.position;
            uri_data.offset = resource_link.offset;
            return new LogosResUri(uri_data).getUri();
        }

        return null;
    }
}
