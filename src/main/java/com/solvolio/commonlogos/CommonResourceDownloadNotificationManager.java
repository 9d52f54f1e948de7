/*
 * Fills in the hooks of ResourceDownloadNotificationManager with app-specific intents and
 * notification ids. A successful single download opens MainActivity on that resource. A failure,
 * multiple completions and in-progress downloads all open MainActivity on the library feature.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.resourcedownload.ResourceDownloadNotificationManager;

public final class CommonResourceDownloadNotificationManager extends ResourceDownloadNotificationManager 
{
    public CommonResourceDownloadNotificationManager(Context appContext)
    {
        super(appContext);
    }

    @Override
    protected Intent createIntentForSingleCompleted(String resourceId, Uri resourceUri, boolean success)
    {
        if (!success)
        {
            return createLibraryNotificationsFragmentIntent();
        }

        // The resource URI becomes the intent data, and the resource id travels under the
        // RemoveNotificationForResourceId extra.
        return MainActivity.newIntent(getContext())
                .setData(resourceUri)
                .putExtra("RemoveNotificationForResourceId", resourceId);
    }

    @Override
    protected Intent createIntentForMultipleCompleted()
    {
        return createLibraryNotificationsFragmentIntent();
    }

    @Override
    protected Intent createIntentForInProgress()
    {
        return createLibraryNotificationsFragmentIntent();
    }

    private Intent createLibraryNotificationsFragmentIntent()
    {
        // Sends LIBRARY's ordinal, which changes if AppFeature's constants are reordered.
        return MainActivity.newIntent(getContext())
                .putExtra("NavigateToFeature", AppFeature.LIBRARY.ordinal());
    }

    @Override
    protected int downloadCompleteNotificationId()
    {
        // Complete, downloading and failed notifications use fixed ids 2, 3 and 4 respectively.
        return 2;
    }

    @Override
    protected int downloadDownloadingNotificationId()
    {
        return 3;
    }

    @Override
    protected int downloadFailedNotificationId()
    {
        return 4;
    }
}
