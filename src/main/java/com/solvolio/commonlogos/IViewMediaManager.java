/*
 * Starts an activity that views a resource's media. Both overloads take the calling activity,
 * resource id, media URL, content type, resource title and DRM restrictions. The longer one also
 * takes a LogosUri and an external id.
 */
package com.solvolio.commonlogos;

import android.app.Activity;

import com.solvolio.digitallibrary.DrmRestrictions;
import com.solvolio.utility.LogosUri;

public interface IViewMediaManager
{


    void startViewMediaActivity(Activity currentActivity,
                                String resourceId,
                                LogosUri mediaUri,
                                String externalId,
                                String mediaUrl,
                                String contentType,
                                String resourceTitle,
                                DrmRestrictions drmRestrictions);

    void startViewMediaActivity(Activity currentActivity,
                                String resourceId,
                                String mediaUrl,
                                String contentType,
                                String resourceTitle,
                                DrmRestrictions drmRestrictions );
}
