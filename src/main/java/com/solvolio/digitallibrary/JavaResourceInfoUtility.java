/*
 * Static helpers over catalog resource records: whether a resource can be downloaded for offline
 * use, whether any audio source exists for an audio target, casting records to the concrete
 * ResourceInfo type, and matching a record against a list by record id.
 */
package com.solvolio.digitallibrary;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class JavaResourceInfoUtility
{
    private JavaResourceInfoUtility()
    {
        Log.i(TAG, "Creating JavaResourceInfoUtility");
    }

    public static boolean isDownloadable(IResourceInfo resourceInfo)
    {
       // Only an exact "internet-offline" entry in the supported platforms marks a resource as
       // downloadable.
       return resourceInfo.getSupportedPlatforms().contains("internet-offline");
    }

    public static boolean isAudioSourceAvailable(IResourceInfo audioTarget)
    {
        String audioTargetId = IResourceInfoUtility.getAudioTargetId(audioTarget);
        // The argument must carry an audio-target trait; otherwise checkNotNull throws
        // NullPointerException.
        Preconditions.checkNotNull(audioTargetId);

        return !CommonLogosServices.getLibraryCatalog().getAudioSourceResourceIds(audioTargetId).isEmpty();
    }

    public static ArrayList<ResourceInfo> toJavaResourceInfos(Collection<IResourceInfo> recentResourceInfos)
    {
        ArrayList<ResourceInfo> javaResourceInfos = Lists.newArrayListWithCapacity(recentResourceInfos.size());
        for (IResourceInfo info : recentResourceInfos)
        {
            // Every element must be a ResourceInfo, or the cast throws ClassCastException.
            javaResourceInfos.add((ResourceInfo) info);
        }
        return javaResourceInfos;
    }

    public static boolean foundIn(List<ResourceInfo> favoriteResourceInfos, ResourceInfo resourceInfo)
    {
        // Two nulls count as a match, and a null on only one side does not. Otherwise records
        // match by record id, not by object identity.
        boolean found = true;

        if(favoriteResourceInfos == null )
        {
            found = resourceInfo == null;
        }
        else {
            if (resourceInfo == null) {
                found = false;
            } else {
                found = false;
                for (ResourceInfo info : favoriteResourceInfos) {
                    if (resourceInfo.getRecordId() == info.getRecordId()) {
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

    private static final String TAG = JavaResourceInfoUtility.class.getSimpleName();
}
