/*
 * Runs startup work in the background for a signed-in user: unlocks the basic product if needed,
 * registers this device and app version with the registration manager, and refreshes user info.
 * None of this runs when the account is not authenticated, yet onPostExecute requests sync and
 * library update in every case.
 */
package com.solvolio.commonlogos;

import android.os.Build;
import android.util.Log;

import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.licensing.LogosBasicUnlockManager;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.PackageManifest;

public final class StartupTask extends OurAsyncTask<Void, Void, Void>
{
    /**
     * Passed on to the unlock manager; StartupActivity passes false.
     */
    private boolean m_newlySignedInUser;

    public StartupTask(boolean newlySignedInUser)
    {
        m_newlySignedInUser = newlySignedInUser;
    }

    @Override protected Void doInBackground(Void... params)
    {
        Log.d("StartupTask", "Running StartupTask");

        if (OurAccountManager.getInstance().isAuthenticated())
        {
            LogosBasicUnlockManager.getInstance().loadAndUnlockLogosBasicIfNecessary(m_newlySignedInUser);
            RegistrationManager registrationManager = CommonLogosServices.getRegistrationManager();
            registrationManager.setAppName(CommonLogosServices.getProductConfiguration().getRegistrationApplicationName());

            // The device name is brand and model joined by one space, e.g. BRAND "b" and MODEL "m"
            // give "b m".
            String deviceName = Build.BRAND + " " + Build.MODEL;
            registrationManager.setDeviceName(deviceName);
            registrationManager.setOSVersion(Build.VERSION.SDK_INT);

            PackageManifest packageManifest = PackageManifest.tryCreate(ApplicationUtility.getApplicationContext());
            // register is called only when the app version is known; without a manifest the device
            // is not registered on this run, though user info is still updated.
            if (packageManifest != null)
            {
                registrationManager.setAppVersion(packageManifest.getVersionName());
                registrationManager.register();
            }
            else
            {
                Log.e("StartupTask", "Failed to lookup package manifest for device/app registration");
            }

            OurUserManager.getInstance().updateUserInfo();
        }

        return null;
    }

    @Override protected void onPostExecute(Void result)
    {
        // Start sync and library update once the startup work is done.
        CommonLogosServices.getAppModel().requestSyncAndLibraryUpdate();
    }
}
