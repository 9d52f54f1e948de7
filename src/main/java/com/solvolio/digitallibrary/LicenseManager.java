/*
 * Keeps a per-user native license store and answers whether commerce IDs are unlocked. The
 * constructor and updateLicensesData both call initializeLicenseManagerIfNecessary first, which
 * rebuilds the native state whenever the signed-in user changes; only then are licenses loaded or
 * queried. Updates download a licenses file conditionally on the stored ETag, move it to
 * Licenses.dat, reload it natively and broadcast ACTION_LICENSE_FILE_CHANGED locally. Because the
 * public query and update methods are synchronized on the singleton, lookups never run while a
 * reload is in progress.
 */
package com.solvolio.digitallibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.web.LicenseService;
import com.solvolio.utility.ConnectivityUtility;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.TryResult;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DirectoryUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * This class manages downloading and loading license data.
 */
@UsedByNative
public final class LicenseManager
{
    /**
     * Each constant carries the commerce ID string that the matching is...Unlocked helper passes
     * to isFeatureUnlocked.
     */
    @SuppressWarnings("all")
    public enum LicenseManagerFeature
    {
        CHRISTIAN_HISTORY("DB:SD-TICH"),
        FACTBOOK("FEATURE:FACTBOOK-V2"),
        NOTES("FEATURE:NOTES-V2-MOBILE"),
        NOTES_INSERT_MEDIA("FEATURE:NOTES-INSERT-MEDIA"),
        SERMONS("FEATURE:SERMON-DOCUMENT"),
        SERMON_SPEAKING_MODE("FEATURE:SERMON-SPEAKING-MODE");

        private final String m_license;

        private LicenseManagerFeature(String license)
        {
            m_license = license;
        }

        public String license()
        {
            return m_license;
        }
    }

    private static final String TAG = LicenseManager.class.getName();

    /**
     * User ID the native store was last built for; it starts at 0, so the first initialization
     * compares the current user against 0.
     */
    private int m_logosUserId;
    /**
     * Java code in this class only reads this handle; finalize treats 0 as nothing to release.
     */
    private long m_nativePointer;
    private final File m_licensesFolder;

    private static LicenseManager s_instance;

    /**
     * Preference key holding the ETag of the last licenses file that was moved into place
     * successfully.
     */
    private static final String LICENSESERVICE_LICENSESFILE_ETAG_KEY = "LicencesApi.v5.Client.licensesfile.etag"; //$NON-NLS-1$
    public static final String ACTION_LICENSE_FILE_CHANGED = "LicenseManager.ACTION_LICENSE_FILE_CHANGED"; //$NON-NLS-1$

    /**
     * The constructor runs on the first call only and does native initialization plus a license
     * load, so that first call carries that cost.
     */
    public synchronized static LicenseManager getInstance()
    {
        if (s_instance == null)
            s_instance = new LicenseManager(DirectoryUtility.getResourceInstallDirectory());

        return s_instance;
    }

    private LicenseManager(File licensesFolder)
    {
        m_licensesFolder = licensesFolder;
        // Initialization must come first so that loadLicenses runs against a native store built
        // for the current user.
        initializeLicenseManagerIfNecessary();
        loadLicenses();
    }

    /**
     * A null ID is rejected here before it reaches native code.
     */
    public synchronized boolean isFeatureUnlocked(String commerceId)
    {
        if (commerceId == null)
            throw new IllegalArgumentException("commerceId should never be null."); //$NON-NLS-1$

        return isFeatureUnlockedNative(commerceId);
    }

    public synchronized boolean updateLicensesData()
    {
        return updateLicensesData(false);
    }

    /**
     * Returns true when signed out, when the server reports no change, or when a new file was
     * stored and loaded; returns false when offline, when the request fails or when the move
     * fails.
     */
    public synchronized boolean updateLicensesData(boolean forced)
    {
        boolean result;
        Context context = ApplicationUtility.getApplicationContext();

        if (!LogosServices.getAccountManager(context).isAuthenticated())
            return true; // Nothing to do. Don't report an error just because there is no account

        if (!ConnectivityUtility.isConnectedAndInternet()) {
            Log.i(TAG, "Not updating license due to unavailable internet");
            return false;
        }

        // Rebuilds the native store if another user signed in since the last update, so the
        // downloaded file is applied to the right user.
        initializeLicenseManagerIfNecessary();

        String lastETag = null;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A forced update sends no ETag, so the server cannot answer "not modified" and a full
        // file is requested.
        if (!forced) {
            lastETag = sharedPrefs.getString(LICENSESERVICE_LICENSESFILE_ETAG_KEY, null);
        }

        int deviceRegistrationId = LogosServices.getRegistrationManager(context).getDeviceRegistrationId();
        LicenseService licenseService = new LicenseService();
        // A successful call with a null pair means the stored ETag is still current; a pair whose
        // file is non-null means new data sits in a temporary location inside the licenses folder.
        TryResult<Pair<File, String>> tempLocationEtagPair = licenseService.getLicensesFile(lastETag, deviceRegistrationId, m_licensesFolder);
        licenseService.close();
        result = tempLocationEtagPair.success;
        if (result) {
            if (tempLocationEtagPair.result == null) {
                Log.d(TAG, "Licenses up to date");
            }
            else if (tempLocationEtagPair.result.first != null) {
                Log.d(TAG, "Received new license data");

                File destinationLicensesFile = new File(m_licensesFolder, "Licenses.dat"); //$NON-NLS-1$

                // The result of the move replaces the download's success flag, so a failed move
                // makes the method return false.
                result = FileUtility.move(tempLocationEtagPair.result.first, destinationLicensesFile);

                if (result) {
                    // The ETag is stored only after the move succeeded, so a failed write leads to
                    // a full download next time.
                    if (tempLocationEtagPair.result.second != null)
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LICENSESERVICE_LICENSESFILE_ETAG_KEY, tempLocationEtagPair.result.second).commit();
                    loadLicenses();
                    // Sent after loadLicenses so receivers that query licenses already see the new
                    // data.
                    LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(new Intent(ACTION_LICENSE_FILE_CHANGED));
                }
                else
                    Log.e(TAG, "Could not write licenses file");
            }
        }

        return result;
    }

    /**
     * Only the presence of Licenses.dat is checked; it appears after the first successful update,
     * not at install.
     */
    public boolean licensesUpdatedSinceInstall()
    {
        File licensesFile = new File(m_licensesFolder, "Licenses.dat"); //$NON-NLS-1$
        return licensesFile.exists();
    }

    public void ensureLicensesDownloadedBeforeContinuing()
    {
        // When no licenses file exists yet and the device is online, this blocks the caller while
        // a background update runs.
        if (licensesUpdatedSinceInstall())
            return;

        if (ConnectivityUtility.isConnectedAndInternet()) {
            Thread updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "Updating licenses");
                    updateLicensesData();
                }
            });

            updateThread.start();

            try {
                // The wait is capped at 10000 ms; if it times out the thread keeps running and may
                // finish the update later.
                updateThread.join(10000);
            } catch (InterruptedException e) {
                Log.w(TAG, "License update was interrupted");
            }
        }
    }

    public boolean isChristianHistoryUnlocked()
    {
        // Requires the default locale's language to be "en", so a licensed user on a "de" locale
        // still gets false.
        return isFeatureUnlocked(LicenseManagerFeature.CHRISTIAN_HISTORY.license())
                && Locale.getDefault().getLanguage().equals("en");
    }

    public boolean isSermonFeatureUnlocked()
    {
        return isFeatureUnlocked(LicenseManagerFeature.SERMONS.license());
    }

    public boolean isSermonSpeakingModeFeatureUnlocked()
    {
        return isFeatureUnlocked(LicenseManagerFeature.SERMON_SPEAKING_MODE.license());
    }

    public boolean isNotesInsertMediaUnlocked()
    {
        return isFeatureUnlocked(LicenseManagerFeature.NOTES_INSERT_MEDIA.license());
    }

    public boolean isFactbookFeatureUnlocked()
    {
        // Also requires Android N or later, so a licensed user on an older API level gets false.
        return isFeatureUnlocked(LicenseManagerFeature.FACTBOOK.license())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Keeps only native expiring IDs that start with "LLS:", returned unchanged with that prefix;
     * a null native array yields an empty, unmodifiable list.
     */
    public List<String> getExpiringResourceIds()
    {
        String[] expiringCommerceIds = getExpiringCommerceIds();
        if (expiringCommerceIds == null)
            return Collections.emptyList();
        ArrayList<String> expiringResourceIds = new ArrayList<>();
        for (String commerceId : expiringCommerceIds)
        {
            if (commerceId.startsWith("LLS:"))
            {
                expiringResourceIds.add(commerceId);
            }
        }

        return expiringResourceIds;
    }

    @Override
    protected void finalize()
    {
        if (m_nativePointer != 0)
            nativeDelete();
    }

    /**
     * The native store is deleted whenever the user ID changes; it is rebuilt only for a real
     * user, so after sign-out (-1) no native state remains.
     */
    private void initializeLicenseManagerIfNecessary()
    {
        int newUserId = OurAccountManager.getInstance().getUserId();
        if (newUserId != m_logosUserId) {
            m_logosUserId = newUserId;

            nativeDelete();
            // -1 means there is no signed-in user
            if (m_logosUserId != -1) {
                nativeInit(Integer.toString(newUserId), m_licensesFolder.getAbsolutePath());
            }
        }
    }

    private native void nativeInit(String userId, String path);
    private native void nativeDelete();
    private native void loadLicenses();
    private native boolean isFeatureUnlockedNative(String commerceId);
    private native String getServerLicensesVersion();
    private native String[] getExpiringCommerceIds();
}
