/*
 * Background service that checks whether a newer build of an app not installed from a supported
 * market exists, and posts a notification if so. onCreate reads the notification id from the
 * service's meta-data. Each intent is handled on the IntentService worker thread, which stops
 * early when there is no network or the app came from a market. Unless forced, the check runs at
 * most once every 12 hours, using the last run time and the channel stored in the "autoUpdate"
 * preferences shared with UpdateUtility. A found update yields a notification that opens
 * UpdateActivity.
 */
package com.solvolio.commonlogos.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.util.Log;

import com.solvolio.utility.ConnectivityUtility;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.PackageManifest;

import java.net.URI;

/* com.solvolio.commonlogos.update.UpdateService requires extra metadata in the manifest:
    "manifestUri", "downloadUri" and "notificationId" meta-data tags in AndroidManifest.xml
*/
public class UpdateService extends IntentService {

    private static final String TAG = UpdateService.class.getName();

    /**
     * Stays 0 if the meta-data lookup throws or lacks the key, since getInt defaults to 0.
     */
    private int m_notificationId;

    private SharedPreferences m_preferences;

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ServiceInfo serviceInfo = ApplicationUtility.findServiceInfo(getApplication(), getClass());
            m_notificationId = serviceInfo.metaData.getInt("notificationId");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error thrown while creating UpdateService", e);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The default of 1 is the check action, so intents from createServiceIntent, which set no
        // action, run the check.
        int action = intent.getIntExtra("updateAction", 1);

        if (!ConnectivityUtility.isConnected(getApplication())) {
            Log.i(TAG, "UpdateService requires a network connection. Terminating.");
            return;
        }

        try {
            PackageManifest manifest = PackageManifest.tryCreate(this);
            if (manifest != null) {
                Log.i(TAG, "App installationSource = " + manifest.getInstallationSource());
                // Market installs get their updates from the store, so no check is made.
                if (manifest.isInstalledFromMarket()) {
                    Log.i(TAG, "Installed through one of the supported markets. Auto updating is unnecessary.");
                    stopSelf();
                    return;
                }
                Log.i(TAG, "Not installed through one of the supported markets. Continuing with auto update.");
                if (action == 1) {
                    handleCheckForUpdateIntent(intent, manifest);
                }
            } else {
                Log.e(TAG, "PackageManifest was null when starting the Update Service.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error starting the Update Service.", e);
        }
    }

    // Checks if an auto update check should be made on the manifest and notify the user if an update exists.
    protected void handleCheckForUpdateIntent(Intent intent, PackageManifest packageManifest) {
        boolean forceUpdate = intent.getBooleanExtra("forceUpdate", false);
        // Example: with no stored run, getLastRun gives -1 and the next run is -1 + 43,200,000 =
        // 43,199,999 ms, long past, so the first check proceeds.
        if (getNextRun() > System.currentTimeMillis() && !forceUpdate) {
            Log.i(TAG, "Not enough time has passed since the last update. Exiting UpdateService.");
            stopSelf();
            return;
        }

        UpdateManager manager = UpdateManager.create(getApplicationContext());
        UpdateManifest updateManifest = manager.getUpdateManifest(getChannel());
        if (updateManifest != null) {
            UpdateNotifier notifier = UpdateNotifier.create(getApplication(), m_notificationId, updateManifest);
            if (updateManifest.isUpdateToPackage(packageManifest)) {
                Intent notifyIntent = new Intent(getApplication(), UpdateActivity.class);
                URI downloadUri = manager.getDownloadURI(getChannel());
                notifyIntent.putExtra("apkUrl", updateManifest.getUrl());
                // These keys must match what UpdateActivity reads: "updateManifest" and
                // "downloadUri".
                notifyIntent.putExtra("updateManifest", updateManifest);
                notifyIntent.putExtra("downloadUri", downloadUri.toString());
                notifier.notifyUpdateAvailable(notifyIntent);
            }
        } else {
            Log.i(TAG, "handleCheckForUpdateIntent failed to download update info");
        }

        // Recorded even when the download failed, so a failed check also waits 12 hours before the
        // next unforced try.
        setLastRun(System.currentTimeMillis());
    }
    
    private long getLastRun() {    
        return getSharedPreferences().getLong("lastRun", -1);
    }
    private void setLastRun(long timestamp) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong("lastRun", System.currentTimeMillis());
        editor.commit();
    }
    private long getNextRun() {
        long period = TimeUtility.hoursToMilliseconds(12); // Only run every 12 hours
        return getLastRun() + period;
    }
    private String getChannel() {
        return getSharedPreferences().getString("updateChannel", "stable");
    }

    private SharedPreferences getSharedPreferences()
    {
        // Cached lazily; it is the same "autoUpdate" file UpdateUtility reads, so a channel stored
        // there is what getChannel sees.
        if (m_preferences == null)
            m_preferences = UpdateUtility.getUpdateChannelPreferences(getApplication());
        return m_preferences;
    }

    public static Intent createServiceIntent(Context context, boolean forceUpdate) {
        Intent intent = new Intent(context, com.solvolio.commonlogos.update.UpdateService.class);
        // Only true is stored; false is left out because the reader already defaults to false.
        if (forceUpdate)
            intent.putExtra("forceUpdate", forceUpdate);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not allowed to be bound to.
        return null;
    }

}
