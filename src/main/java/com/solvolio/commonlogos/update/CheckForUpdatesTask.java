/*
 * Fetches the update manifest for one channel off the main thread and reports the outcome to an
 * optional listener. The static factory reads the installed package's manifest and normalizes the
 * channel name before building the task. doInBackground builds an UpdateManager from the app's
 * service meta-data and downloads the manifest; onPostExecute compares the result with the
 * installed package. A null result, from either a missing UpdateManager or a failed download, is
 * reported as a failure.
 */
package com.solvolio.commonlogos.update;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.PackageManifest;

public class CheckForUpdatesTask extends OurAsyncTask<Void, Void, UpdateManifest> {
    private static final String TAG = CheckForUpdatesTask.class.getName();

    private final String m_channel;
    private final PackageManifest m_packageManifest;
    private final Context m_context;
    /**
     * Null means the result is dropped; set it before the task finishes, since onPostExecute reads
     * it only once.
     */
    private CheckForUpdatesListener m_listener = null;

    public CheckForUpdatesTask(Context context, PackageManifest packageManifest, String channel) {
        m_packageManifest = packageManifest;
        m_channel = channel;
        m_context = context;
    }

    public void setUpdatesListener(CheckForUpdatesListener listener) {
        m_listener = listener;
    }

    @Override
    protected UpdateManifest doInBackground(Void... params) {
        UpdateManager updateManager = UpdateManager.create(m_context);
        if (updateManager == null) {
            return null;
        }
        return updateManager.getUpdateManifest(m_channel);
    }

    @Override
    protected void onPostExecute(UpdateManifest result) {
        super.onPostExecute(result);
        if (m_listener != null) {
            if (result != null) {
                // The third argument is true only when the manifest names this package, suits the
                // device SDK and has a higher version code.
                m_listener.onUpdateManifestLoaded(result, m_channel, result.isUpdateToPackage(m_packageManifest));
            } else {
                m_listener.onUpdateCheckFailed();
            }
        }
    }

    public static CheckForUpdatesTask create(Context context, String channel) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(channel);
        // Yields null rather than throwing when the package manifest can't be read, so callers
        // must check the returned task.
        PackageManifest manifest = PackageManifest.tryCreate(context);
        if (manifest != null) {
            return new CheckForUpdatesTask(context, manifest, UpdateManager.fixChannelName(channel));
        }
        Log.e(TAG, "CheckForUpdatesTask: Couldn't create PackageManifest");
        return null;
    }

    public interface CheckForUpdatesListener {
        void onUpdateManifestLoaded(UpdateManifest updateManifest, String channel, boolean isUpdate);
        void onUpdateCheckFailed();
    }
}
