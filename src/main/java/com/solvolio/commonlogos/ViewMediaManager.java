/*
 * Launches ViewMediaActivity either for a resource's media or for a streaming URI. It packs the
 * arguments into intent extras whose keys the activity's model reads. Optional arguments are added
 * only when non-null, and the DRM restrictions are reduced to a single export flag.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.content.Intent;

import com.solvolio.digitallibrary.DrmRestrictions;
import com.solvolio.utility.LogosUri;
import com.solvolio.utility.StringUtility;

public class ViewMediaManager implements IViewMediaManager
{
    @Override
    public void startViewMediaActivity(Activity activity,
        String resourceId,
        LogosUri resourceUri,
        String mediaName,
        String mediaArticleId,
        String position,
        String callerId,
        DrmRestrictions drmRestrictions)
    {
        Intent intent = new Intent(activity, ViewMediaActivity.class);
        intent.putExtra("ResourceId", resourceId);
        if(resourceUri != null)
            intent.putExtra("LogosUri", resourceUri.toString());
        if(mediaName != null)
            intent.putExtra("MediaName", mediaName);
        if(mediaArticleId != null)
            intent.putExtra("MediaArticleId", mediaArticleId);
        if(position != null)
            intent.putExtra("ResourcePosition", position);
        // Export is allowed only when all three restrictions permit it. With no restrictions
        // object, the extra is left out.
        if(drmRestrictions != null)
            intent.putExtra("CanExportMedia", drmRestrictions.canCopyAllText() &&
                drmRestrictions.canCopyAllImages() && drmRestrictions.canPrintAll());
        if(callerId != null)
            intent.putExtra("CallerId", callerId);

        // A caller id means a result is wanted: on back, the activity returns the last position
        // along with this id, under request code 101.
        if(callerId != null)
            activity.startActivityForResult(intent, 101);
        else
            activity.startActivity(intent);
    }

    @Override
    public void startViewMediaActivity(
        Activity activity,
        String streamingMediaUri,
        String mediaMainTitle,
        String mediaSubtitle,
        String mediaDescription,
        DrmRestrictions drmRestrictions)
    {
        Intent intent = new Intent(activity, ViewMediaActivity.class);
        // Both the URI and the subtitle are required and are rejected when null or empty; the main
        // title and the description are optional.
        if(StringUtility.isNullOrEmpty(streamingMediaUri))
            throw new IllegalArgumentException("Invalid streamingMediaUri");
        if(StringUtility.isNullOrEmpty(mediaSubtitle))
            throw new IllegalArgumentException("Invalid mediaTitle");

        intent.putExtra("StreamingMediaUri", streamingMediaUri);
        if(mediaMainTitle != null)
            intent.putExtra("StreamingMediaMainTitle", mediaMainTitle);
        intent.putExtra("StreamingMediaSubtitle", mediaSubtitle);
        if(mediaDescription != null)
            intent.putExtra("StreamingMediaDescription", mediaDescription);
        if(drmRestrictions != null)
            intent.putExtra("CanExportMedia", drmRestrictions.canCopyAllText() &&
                drmRestrictions.canCopyAllImages() && drmRestrictions.canPrintAll());

        activity.startActivity(intent);
    }
}
