/*
 * Singleton that decides, once per install, whether the signed-in account should get the free
 * basic-features license, and whether the user still has to be told about it.
 * loadAndUnlockLogosBasicIfNecessary is the entry point. It reads the local license flags through
 * checkForLocalLicense, then unlockLogosBasicOrNotify escalates from the local license file to the
 * license service and finally to a quick-buy order, stopping as soon as it finds either license.
 * Completion and the alerted state persist in shared preferences, so later runs skip the purchase.
 * A service error leaves the attempt uncompleted so it is retried. After an unconfirmed purchase,
 * a license-change receiver and a 4-second delayed caller race to recheck.
 */
package com.solvolio.commonlogos.licensing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansavio.account.OurAccountManager;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.ProductConfiguration;
import com.solvolio.digitallibrary.LibraryUpdateKind;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.web.LicenseService;
import com.solvolio.digitallibrary.web.OrdersService;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DispatcherCaller;
import com.solvolio.utility.android.OurAsyncTask;

import java.util.List;
import java.util.Locale;

/**
 * This class attempts to unlock the basic version of Logos 9 for the signed-in user.
 *  If the user's account already owns a base package, no purchase will be attempted and no alert shown.
 *  If the user already has the basic features unlocked, no purchase will be attempted, but the user
 *  will still be alerted if they have not been yet.
 */
public final class LogosBasicUnlockManager
{
    /**
     * Created lazily by getInstance; every caller shares the flags below.
     */
    private static LogosBasicUnlockManager s_instance;
    /**
     * Owning this license means a base package is already held, which suppresses both the purchase
     * and the alert.
     */
    private final static String LOGOS_BASIC_BASE_PACKAGE_LICENSE_INTERNAL_NAME = "INTERNAL:IS-A-BASEPACKAGE";
    /**
     * The basic-features license; it is checked against the local license manager and the license
     * service.
     */
    private final static String LOGOS_BASIC_BASE_FEATURES_LICENSE_INTERNAL_NAME = "INTERNAL:L9-FREE-FEATURES";
    private final static String LOGGER_TAG = "LogosBasicUnlockManager";
    private final static String PREFS = "LogosBasicUnlockManager";
    /**
     * Persisted as true once an attempt reaches a definite outcome: a license found, a purchase
     * refused, or a purchase succeeded.
     */
    private final static String PREF_COMPLETED_ATTEMPT = "CompletedUnlockAttemptLogos9Basic";
    private final static String PREF_HAS_ALERTED_USER = "HasAlertedUserLogos9Basic";
    /**
     * Guards m_working so that overlapping calls to loadAndUnlockLogosBasicIfNecessary return at
     * once instead of running twice.
     */
    private final Object m_workingLock = new Object();

    /**
     * This flag and the next are refreshed together, from the license manager or the license
     * service, while holding this object's lock.
     */
    private boolean m_isBasicUnlocked;
    private boolean m_isBasePackageUnlocked;
    private boolean m_hasPurchased;
    private boolean m_hasCompletedUnlockAttempt;
    private boolean m_hasAlertedUser;

    /**
     * Read by sendUnlockedBroadcast and by the purchase branch of shouldShowAlert.
     */
    private boolean m_newlySignedInUser;
    /**
     * Non-null only between scheduling the delayed recheck and its completion or its cancellation
     * by the receiver.
     */
    private DispatcherCaller m_updateSoonCaller;
    private boolean m_working;

    public static LogosBasicUnlockManager getInstance()
    {
        // The instance is created inside the lock, so concurrent first calls produce a single
        // instance.
        synchronized ("LogosBasicUnlockManager")
        {
            if (s_instance == null)
                s_instance = new LogosBasicUnlockManager();
        }
        return s_instance;
    }

    public synchronized boolean shouldShowAlert()
    {
        // Owning a base package always suppresses the alert. Example: not alerted, no base
        // package, basic unlocked gives true. Also true if a newly signed-in user purchased in
        // this session before the license is confirmed.
        return !m_hasAlertedUser && !m_isBasePackageUnlocked && (m_isBasicUnlocked || (m_newlySignedInUser && m_hasPurchased));
    }

    /**
     * Called when the alert is dismissed.
     */
    public void setHasAlertedUser()
    {
        m_hasAlertedUser = true;
        // Persisted so the alert is not shown again after a restart; apply writes asynchronously.
        ApplicationUtility.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_HAS_ALERTED_USER, true).apply();
    }

    /**
     * Call this method once the user is signed in to attempt to unlock Logos Basic package
     *  (or send a broadcast if already unlocked, to alert the user if not alerted yet), if necessary.
     *  This manager will only attempt once (unless it fails to hit store at first), and will never
     *  alert the user if they already own a base package.
     *
     * @param newlySignedInUser True if the user just signed in. If this manager purchases or otherwise
     *  discovers purchases, the purchase dialog will be shown without a broadcast. If the user was already signed in,
     *  the behavior is vice-verse: no dialog and the broadcast will be sent to show the dialog instead.
     */
    public void loadAndUnlockLogosBasicIfNecessary(boolean newlySignedInUser)
    {
        // Only one load runs at a time; a call that arrives while one is running is dropped, not
        // queued.
        synchronized(m_workingLock)
        {
            if (m_working)
            {
                return;
            }
            m_working = true;
        }

        if (!CommonLogosServices.getProductConfiguration().shouldUnlockLogosBasic())
        {
            Log.i(LOGGER_TAG, "Skipping - product configuration does not request it");
        }
        else if (!OurAccountManager.getInstance().isAuthenticated())
        {
            Log.i(LOGGER_TAG, "Skipping -- not authenticated");
        }
        else
        {
            // Stored before the checks because sendUnlockedBroadcast and shouldShowAlert read it.
            m_newlySignedInUser = newlySignedInUser;
            // The local flags must be loaded first, since the early branches of
            // unlockLogosBasicOrNotify rely on them.
            checkForLocalLicense();
            unlockLogosBasicOrNotify();
        }
        // Cleared on the skip paths as well, so a later call can run again.
        m_working = false;
    }

    private LogosBasicUnlockManager()
    {
        // Restores the persisted flags, so a completed attempt or an alert already shown carries
        // over across restarts.
        SharedPreferences prefs = ApplicationUtility.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        m_hasCompletedUnlockAttempt = prefs.getBoolean(PREF_COMPLETED_ATTEMPT, false);
        m_hasAlertedUser = prefs.getBoolean(PREF_HAS_ALERTED_USER, false);
    }

    private void unlockLogosBasicOrNotify()
    {
        // Once an attempt has completed, no service is contacted again; only the broadcast is
        // re-sent while the alert is still pending.
        if (m_hasCompletedUnlockAttempt)
        {
            Log.i(LOGGER_TAG, "Skipping -- already verified ownership or previously completed purchase attempt");
            if (shouldShowAlert())
            {
                Log.i(LOGGER_TAG, "Sending broadcast since still needs to alert user.");
                sendUnlockedBroadcast();
            }
            return;
        }
        // Base package ownership takes precedence: the attempt is marked complete with no
        // broadcast, so shouldShowAlert stays false.
        if (m_isBasePackageUnlocked)
        {
            Log.i(LOGGER_TAG, "No need to purchase -- already owns base package per local licenses file");
            markCompleted();
            return;
        }
        if (m_isBasicUnlocked)
        {
            Log.i(LOGGER_TAG, "No need to purchase -- already unlocked per local licenses file");
            markCompleted();
            sendUnlockedBroadcast();
            return;
        }
        LicenseService licenseService = new LicenseService();
        List<String> licenseNames = licenseService.checkForLicenses(Lists.newArrayList(LOGOS_BASIC_BASE_FEATURES_LICENSE_INTERNAL_NAME, LOGOS_BASIC_BASE_PACKAGE_LICENSE_INTERNAL_NAME));
        // A null result means the service could not be reached; returning without markCompleted
        // lets the next call retry.
        if (licenseNames == null)
        {
            Log.w(LOGGER_TAG, "Error checking licenses service. Will retry later.");
            return;
        }

        boolean isNowUnlocked;
        // Both flags are set under the lock so shouldShowAlert never sees a half-updated pair;
        // isNowUnlocked keeps the value read inside.
        synchronized (this)
        {
            m_isBasePackageUnlocked = licenseNames.contains(LOGOS_BASIC_BASE_PACKAGE_LICENSE_INTERNAL_NAME);
            m_isBasicUnlocked = licenseNames.contains(LOGOS_BASIC_BASE_FEATURES_LICENSE_INTERNAL_NAME);
            isNowUnlocked = m_isBasicUnlocked;
        }

        if (m_isBasePackageUnlocked)
        {
            Log.i(LOGGER_TAG, "No need to purchase -- already owns base package per licenses service");
            markCompleted();
            return;
        }

        if (isNowUnlocked)
        {
            Log.i(LOGGER_TAG, "No need to purchase -- already unlocked per licenses service");
            markCompleted();
            sendUnlockedBroadcast();
            return;
        }

        String storefront = CommonLogosServices.getProductConfiguration().getProductStoreFront();
        // Throws NullPointerException before any order is placed if the configuration has no
        // storefront.
        Preconditions.checkNotNull(storefront);
        Log.d(LOGGER_TAG, "Product configuration specifies we should use storefront " + storefront);
        OrdersService ordersManager = new OrdersService();
        // The result has three values: null means an error and leaves the attempt open for retry,
        // false means the purchase is impossible and completes the attempt, and true means
        // purchased.
        Boolean success = ordersManager.quickBuy(Lists.newArrayList(getBasicSkuForUsersLanguage()), storefront, true);
        ordersManager.close();
        if (success == null)
        {
            Log.w(LOGGER_TAG, "Error purchasing. Will retry in the future.");
        }
        else if (!success)
        {
            Log.w(LOGGER_TAG, "Can't purchase. Will not retry.");
            markCompleted();
        }
        else
        {
            Log.i(LOGGER_TAG, "Successfully purchased");
            // The purchase and completion are recorded together, so a newly signed-in user passes
            // shouldShowAlert at once.
            synchronized (this)
            {
                m_hasPurchased = true;
                markCompleted();
            }
            // Forces a license refresh so the new license may already be visible below.
            updateAndCheckForLicense();

            if (m_isBasePackageUnlocked) // If the user already owns a base package
            {
                // We will not show the celebration dialog this time:
                Log.d(LOGGER_TAG, "Found base package unlock immediately.");
            }
            else if (m_isBasicUnlocked)
            {
                Log.d(LOGGER_TAG, "Basic was immediately unlocked, re-updating library at the highest level yet requested.");
                // Restarts the library update at the largest kind requested so far, so newly
                // licensed content is picked up.
                cancelAndUpdateLibrary();
                sendUnlockedBroadcast();
            }
            else
            {
                Log.d(LOGGER_TAG, "Did not get immediate confirmation of basic unlock -- will listen for license changes & recheck soon");
                // No confirmation yet, so the check is deferred to the receiver and the timer.
                updateAndCheckForLicenseSoon();
            }
        }
    }

    private int getBasicSkuForUsersLanguage()
    {
        ProductConfiguration prodConfig = CommonLogosServices.getProductConfiguration();
        String userLanguage = Locale.getDefault().getLanguage();
        // Looks up the language code alone, such as "en", with no region; an unmapped language
        // falls back to the default SKU.
        Integer sku = (Integer) prodConfig.getLogosBasicSkuByLanguage().get(userLanguage);
        if (sku == null)
            sku = prodConfig.getDefaultLogosBasicSku();
        return sku;
    }

    /**
     * Whichever fires first resolves the wait: a license-file-change broadcast, or the 4-second
     * timer.
     */
    private void updateAndCheckForLicenseSoon()
    {
        // Listens for license file changes, and falls back to forcing a license update after a few seconds.
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent.getAction().equals("LicenseManager.ACTION_LICENSE_FILE_CHANGED"))
                {
                    checkForLocalLicense();

                    // Once either license is seen, the timer is cancelled and the receiver
                    // unregisters. If neither is seen, the receiver waits for the next change
                    // until the timer fires.
                    if (m_isBasePackageUnlocked || m_isBasicUnlocked)
                    {
                        if (m_updateSoonCaller != null)
                        {
                            m_updateSoonCaller.cancel();
                            m_updateSoonCaller = null;
                        }
                        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(this);
                    }

                    // Only the basic license without a base package warrants the library update
                    // and broadcast; the update is skipped if the catalog is already updating.
                    if (!m_isBasePackageUnlocked && m_isBasicUnlocked)
                    {
                        if (!CommonLogosServices.getLibraryCatalog().isUpdating())
                            cancelAndUpdateLibrary();
                        Log.i(LOGGER_TAG, "Receiver got ACTION_LICENSE_FILE_CHANGED from License manager with just Basic unlocked. Sending broadcast.");

                        sendUnlockedBroadcast();
                    }
                    else
                    {
                        Log.d(LOGGER_TAG, "Receiver got ACTION_LICENSE_FILE_CHANGED from License manager but not with [just] Basic unlocked.");
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(receiver, new IntentFilter("LicenseManager.ACTION_LICENSE_FILE_CHANGED"));
        // When the timer fires, it unregisters the receiver, runs the blocking license refresh in
        // doInBackground, and acts on the result in onPostExecute.
        m_updateSoonCaller = new DispatcherCaller(TimeUtility.secondsToMilliseconds(4), new Runnable()
        {
            @Override
            public void run()
            {
                LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(receiver);
                new OurAsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        updateAndCheckForLicense();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result)
                    {
                        // Same condition as in the receiver.
                        if (!m_isBasePackageUnlocked && m_isBasicUnlocked)
                        {
                            Log.i(LOGGER_TAG, "UpdateSoonCaller updated and found just Basic unlocked. Updating library & sending broadcast.");
                            cancelAndUpdateLibrary();
                            sendUnlockedBroadcast();
                        }
                        else
                        {
                            Log.i(LOGGER_TAG, "UpdateSoonCaller updated but didn't find [just] Basic unlocked.");
                        }
                        m_updateSoonCaller = null;
                    }
                }.execute();
            }
        });
        // Starts the countdown; the receiver is already registered at this point.
        m_updateSoonCaller.callSoon();
    }

    /**
     * Blocking: refreshes license data first, then re-reads the local flags from it.
     */
    private void updateAndCheckForLicense()
    {
        LicenseManager.getInstance().updateLicensesData();
        checkForLocalLicense();
    }

    private void checkForLocalLicense()
    {
        // Both license-manager queries run before taking the lock, so only the assignments are
        // synchronized.
        boolean base = LogosServices.getLicenseManager().isFeatureUnlocked(LOGOS_BASIC_BASE_PACKAGE_LICENSE_INTERNAL_NAME);
        boolean unlocked = LogosServices.getLicenseManager().isFeatureUnlocked(LOGOS_BASIC_BASE_FEATURES_LICENSE_INTERNAL_NAME);
        synchronized (this)
        {
            m_isBasePackageUnlocked = base;
            m_isBasicUnlocked = unlocked;
        }
    }

    private void cancelAndUpdateLibrary()
    {
        LibraryUpdateKind updateKindNeeded = CommonLogosServices.getLibraryCatalog().getLargestUpdateRequested();
        // A null kind means no update has been requested, so nothing is started.
        if (updateKindNeeded != null)
        {
            CommonLogosServices.getLibraryCatalog().startUpdatingLibrary(updateKindNeeded, true);
        }
    }

    // The broadcast is only sent when the user was already signed in; for a newly signed-in user
    // the dialog is shown without a broadcast.
    private void sendUnlockedBroadcast()
    {
        if (!m_newlySignedInUser)
            LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(new Intent("LogosBasicUnlocked"));
    }

    private void markCompleted()
    {
        // The in-memory flag is set under the lock, then persisted so later launches go straight
        // to the alert check.
        synchronized (this)
        {
            m_hasCompletedUnlockAttempt = true;
        }
        ApplicationUtility.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(PREF_COMPLETED_ATTEMPT, true)
                .apply();
    }
}
