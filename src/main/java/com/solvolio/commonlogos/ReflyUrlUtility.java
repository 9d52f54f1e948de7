/*
 * Builds short-link URLs on a fixed host in three shapes: a bare reference path,
 * "o/<alternateId>/<offset>" for a position in a resource, or "r/<alternateId>[/<reference path>]"
 * for a resource with an optional reference. Both resource forms first map the resource id to its
 * alternate id through the library catalog.
 */
package com.solvolio.commonlogos;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvolio.datatypes.IBibleReference;

public final class ReflyUrlUtility
{
    private static final String c_reflyHost = "https://shortlinks.example/";

    public static String getReflyUrl(@NonNull IBibleReference reference)
    {
        String referencePath = reference.getShortLinkForm();

        // Returns null when the reference has no short-link form, so callers of this overload must
        // handle null.
        if (referencePath != null)
            return c_reflyHost + referencePath;

        return null;
    }

    public static String getReflyUrl(@NonNull String resourceId, int indexedOffset)
    {
        String alternateId = LogosServices.getLibraryCatalog().getAlternateResourceIdForUri(resourceId);
        return getReflyUrlImpl(alternateId, indexedOffset);
    }

    public static String getReflyUrl(@NonNull String resourceId, @Nullable IBibleReference reference)
    {
        String alternateId = LogosServices.getLibraryCatalog().getAlternateResourceIdForUri(resourceId);
        return getReflyUrlImpl(alternateId, reference);
    }

    private ReflyUrlUtility()
    {
        // Uninstantiable class
    }

    /**
     * Example: alternate id "abc" with offset 42 gives the host followed by "o/abc/42".
     */
    private static String getReflyUrlImpl(String alternateId, int indexedOffset)
    {
        String reflyUrl = c_reflyHost + "o/" + alternateId + "/" + indexedOffset;
        return reflyUrl;
    }

    private static String getReflyUrlImpl(String alternateId, IBibleReference reference)
    {
        // A null reference, or one without a short-link form, gives a resource-only URL such as
        // host + "r/abc"; otherwise "/" plus the path is appended. Unlike the reference-only
        // overload, this never returns null.
        String referencePath = reference != null ? reference.getShortLinkForm() : null;
        String reflyUrl = c_reflyHost + "r/" + alternateId +
                (referencePath != null ? "/" + referencePath : "");

        return reflyUrl;
    }
}
