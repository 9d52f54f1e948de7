/*
 * Static helpers that derive answers from IResourceInfo records: id lists, best titles that prefer
 * user overrides, type classification through CommonResourceType, and trait lookups. Most trait
 * queries go through getTrait, which scans the trait strings for a "prefix:value" entry and
 * returns the value part. The audio checks combine the media-type test with traits and resource id
 * suffixes. The String overload of isAudioResource first fetches a small field set from the
 * library catalog and then applies the same checks.
 */
package com.solvolio.digitallibrary;

import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

public final class IResourceInfoUtility
{
    /**
     * Returns null for a null list, so callers can tell a missing input from an empty result;
     * otherwise the ids keep the input order.
     */
    public static ArrayList<String> toResourceIds(List<? extends IResourceInfo> resourceInfos)
    {
        if (resourceInfos == null) return null;
        ArrayList<String> resourceIds = Lists.newArrayListWithCapacity(resourceInfos.size());
        for (IResourceInfo resourceInfo : resourceInfos)
        {
            resourceIds.add(resourceInfo.getResourceId());
        }
        return resourceIds;
    }

    /**
     * Removes only the first entry whose id matches and stops, so duplicates stay. Breaking right
     * after remove also avoids skipping the element that shifts into index i. Calling equals on
     * resourceId means a null id throws.
     */
    public static void remove(List<? extends IResourceInfo> resourceInfos, String resourceId)
    {
        for (int i = 0; i < resourceInfos.size(); ++i)
        {
            if (resourceId.equals(resourceInfos.get(i).getResourceId()))
            {
                resourceInfos.remove(i);
                break;
            }
        }
    }

    /**
     * A null custom title falls back to the catalog title; an empty custom title is still returned
     * as is.
     */
    public static String getBestTitle(IResourceInfo resourceInfo)
    {
        if (resourceInfo == null) { return null; }

        String title = resourceInfo.getCustomTitle();
        return title != null ? title : resourceInfo.getTitle();
    }

    public static String getBestAbbreviatedTitle(IResourceInfo resourceInfo)
    {
        if (resourceInfo == null) { return null; }

        String abbreviatedTitle = resourceInfo.getCustomAbbreviatedTitle();
        return abbreviatedTitle != null ? abbreviatedTitle : resourceInfo.getAbbreviatedTitle();
    }

    public static CommonResourceType getCommonResourceType(IResourceInfo resourceInfo)
    {
        return CommonResourceType.getByTypeName(resourceInfo.getType());
    }

    /**
     * Tests membership in the BIBLE_TYPES set, rather than equality with the single Bible type as
     * isBible does.
     */
    public static boolean isBibleLike(IResourceInfo resourceInfo)
    {
        return CommonResourceType.BIBLE_TYPES.contains(CommonResourceType.getByTypeName(resourceInfo.getType()));
    }

    // Returns true iff the resource's common type is Bible.
    public static boolean isBible(IResourceInfo resourceInfo)
    {
        return IResourceInfoUtility.getCommonResourceType(resourceInfo) == CommonResourceType.Bible;
    }

    // Returns true iff the resource's common type is one of the media types.
    public static boolean isMediaResourceType(IResourceInfo resourceInfo)
    {
        return CommonResourceType.MEDIA_TYPES.contains(CommonResourceType.getByTypeName(resourceInfo.getType()));
    }

    /**
     * Requests only the id, traits and type fields, which are all that the overload below reads.
     */
    public static boolean isAudioResource(String resourceId)
    {
        ResourceFieldSet fields = new ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.TRAITS, ResourceField.TYPE);
        return isAudioResource(LogosServices.getLibraryCatalog().getResourceInfo(resourceId, fields));
    }

    /**
     * The resource must first have a media type. Then any one of these is enough: an audio-source
     * trait, a media-type trait containing "audio", or an id ending in "AUDIO" or ":AUD". For
     * example, a media resource with id "X:AUD" passes even with no traits.
     */
    public static boolean isAudioResource(IResourceInfo resourceInfo)
    {
        return (isMediaResourceType(resourceInfo) &&
                (isAudioSource(resourceInfo) || isAudioMediaType(resourceInfo) ||
                resourceInfo.getResourceId().endsWith("AUDIO") || resourceInfo.getResourceId().endsWith(":AUD")));
    }

    // True iff it is a media resource that could have "external baggage": one with associated media, a video
    // resource id, an audio source, or the has-external-baggage trait.
    public static boolean couldHaveExternalBaggage(IResourceInfo resourceInfo)
    {
        return isMediaResourceType(resourceInfo) &&
                (!TextUtils.isEmpty(getAssociatedMediaName(resourceInfo)) ||
                        resourceInfo.getResourceId().contains("VIDEO") ||
                        !TextUtils.isEmpty(getAudioSourceId(resourceInfo)) ||
                        resourceInfo.getTraits().contains("has-external-baggage"));
    }

    /**
     * Uses a substring match, so a media type such as "audio/mpeg" counts; a missing media-type
     * trait gives false.
     */
    public static boolean isAudioMediaType(IResourceInfo resourceInfo)
    {
        String mediaType = getMediaType(resourceInfo);
        return (mediaType != null && mediaType.contains("audio"));
    }

    public static boolean isAudioTarget(IResourceInfo resourceInfo)
    {
        return (!TextUtils.isEmpty(getAudioTargetId(resourceInfo)));
    }

    public static boolean isAudioSource(IResourceInfo resourceInfo)
    {
        return (!TextUtils.isEmpty(getAudioSourceId(resourceInfo)));
    }

    public static String getAudioTargetId(IResourceInfo resourceInfo) // id of resource for which this one provides audio
    {
        return getAudioTraitId("audio-target:", resourceInfo.getTraits());
    }

    public static String getAudioSourceId(IResourceInfo resourceInfo) // id of source resource for the given resource
    {
        return getAudioTraitId("audio-source:", resourceInfo.getTraits());
    }

    public static String getMediaType(IResourceInfo resourceInfo)
    {
        return getTrait("media-type:", resourceInfo.getTraits());
    }

    /**
     * Caching is on by default; only an exact "no-cache" trait turns it off.
     */
    public static boolean isMediaCachingEnabled(IResourceInfo resourceInfo)
    {
        final boolean shouldDownloadMediaForOffline = !resourceInfo.getTraits().contains("no-cache");
        return (shouldDownloadMediaForOffline);
    }

    public static boolean isContainsCrossReferences(IResourceInfo resourceInfo)
    {
        return (resourceInfo.getTraits().contains("contains-cross-reference-footnotes"));
    }

    public static boolean isLocal(IResourceInfo resourceInfo)
    {
        return (DownloadState.getLocalSet().contains(resourceInfo.getDownloadState()));
    }

    /**
     * The space is added only when both names are present. First "A" and last null gives "A";
     * neither name gives an empty string, never null.
     */
    public static String getNarratorFromTraits(IResourceInfo resourceInfo)
    {
        List<String> traits = resourceInfo.getTraits();

        String firstName = getTrait("narrator-first-name:", traits);
        String lastName = getTrait("narrator-last-name:", traits);

        return (StringUtility.emptyIfNull(firstName) + (firstName != null && lastName != null ? " " : "") + StringUtility.emptyIfNull(lastName));
    }

    public static String getAssociatedMediaName(IResourceInfo resourceInfo)
    {
        return getAssociatedMediaName(resourceInfo.getTraits());
    }

    public static String getAudioTraitId(String prefix, List<String> traits)
    {
        return getTrait(prefix, traits);
    }

    public static String getAssociatedMediaName(List<String> traits)
    {
        return getTrait("associated-media:", traits);
    }

    /**
     * Returns the text after the prefix from the first trait that starts with it, and skips a
     * trait equal to the bare prefix because it has no value. For example, prefix "media-type:"
     * and trait "media-type:audio" give "audio". No match returns null.
     */
    public static String getTrait(String prefix, List<String> traits)
    {
        for (String trait : traits)
        {
            if (trait.startsWith(prefix) && !trait.equals(prefix))
            {
                return trait.substring(prefix.length());
            }
        }
        return null;
    }

    private IResourceInfoUtility() {}
}
