/*
 * Combines devotion items from a calendar-devotional source and a reading-plan source behind one
 * eagerly created instance. That instance owns a background handler thread that both sources
 * share. At construction each source gets the same two callbacks, an account-change receiver is
 * registered, and a reload starts. A source that starts loading reports back through the
 * finished-loading callback, and one that does not is marked done at once. Listeners hear that
 * items changed only when the count of distinct type strings in the downloaded set equals the
 * number of enabled sources. DOWNLOAD_STATUS_LOCK guards that set and the enabled-flag checks, and
 * account changes toggle sources that require authentication and reload.
 */
package com.solvolio.commonlogos.devotions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.lansavio.account.OurAccountManager;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.List;
import java.util.Set;

/**
 * DevotionItemManager should be used to retrieve and manipulate devotion items
 */
public final class DevotionItemManager {

    /**
     * Guards m_downloadedItemSources and the reads and writes of each source's enabled flag made
     * here; it is released before any listener is called.
     */
    private static final Object DOWNLOAD_STATUS_LOCK = new Object();

    /**
     * Built during class initialisation, so the constructor's thread start, receiver registration
     * and first reload happen on first use of the class.
     */
    private static final DevotionItemManager s_instance = new DevotionItemManager();

    /**
     * Bound to the looper of the background-priority thread started in the constructor and handed
     * to both sources, so their posted work runs one task at a time on that thread.
     */
    private final Handler m_backgroundHandler;

    /**
     * Iterated under its own monitor in both notification paths, so any change to the list should
     * take the same lock.
     */
    private final List<DevotionItemChangedListener> m_devotionItemChangedListeners;
    // Do not read or modify the contents of this set without acquiring the DOWNLOAD_STATUS_LOCK lock
    private Set<String> m_downloadedItemSources;
    /**
     * Last authentication state seen; onAccountSet compares against it so a broadcast that changes
     * nothing is ignored.
     */
    private boolean m_isAuthenticated;

    private final List<DevotionItemSource> m_devotionItemSources;

    private final CalendarDevotionalDevotionItemSource m_calendarDevotionalSource;
    private final ReadingPlanDevotionItemSource m_readingPlanSource;

    /**
     * Runs whenever a source raises a change, not only after its first load. With both sources
     * enabled, the first report makes the set size 1 against 2 and nothing is raised. The second
     * makes 2 against 2 and listeners are notified. Later reports notify again, since the set
     * keeps both entries until the next reload.
     */
    private final RunnableOfT<DevotionItemSource> m_finishedLoadingDevotionItemsCallback = new RunnableOfT<DevotionItemSource>() {
        @Override
        public void run(DevotionItemSource devotionItemSource) {
            boolean notifyListeners = false;

            synchronized (DOWNLOAD_STATUS_LOCK) {
                updateDownloadStatus(devotionItemSource);

                if (m_downloadedItemSources.size() == getEnabledSources().size()) {
                    notifyListeners = true;
                }
            }

            // Listener code runs after the lock is released, so it does not hold
            // DOWNLOAD_STATUS_LOCK and block other threads waiting on it.
            if (notifyListeners) {
                raiseDevotionItemsChanged();
            }
        }
    };

    /**
     * Passes the id of an item a source refused to add on to every listener.
     */
    private final RunnableOfT<String> m_addCancelledCallback = new RunnableOfT<String>() {
        @Override
        public void run(String itemId) {
            synchronized (m_devotionItemChangedListeners) {
                for (DevotionItemChangedListener listener : m_devotionItemChangedListeners) {
                    listener.onPendingAddCancelled(itemId);
                }
            }
        }
    };

    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("OurAccountManager.AccountSet".equals(action)) {
                onAccountSet();
            }
        }
    };

    public interface DevotionItemChangedListener {
        void onDevotionItemsChanged();

        void onPendingAddCancelled(String itemId);
    }

    public static DevotionItemManager getInstance() {
        return s_instance;
    }

    private DevotionItemManager() {
        Log.i("DevotionItemManager", "Creating DevotionItemManager singleton");

        HandlerThread handlerThread = new HandlerThread("DevotionItemManager", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        m_backgroundHandler = new Handler(handlerThread.getLooper());

        m_devotionItemChangedListeners = Lists.newArrayList();
        m_downloadedItemSources = Sets.newHashSet();

        // The initial state decides whether the reading-plan source starts enabled; the calendar
        // source always starts enabled.
        m_isAuthenticated = OurAccountManager.getInstance().isAuthenticated();

        m_calendarDevotionalSource = new CalendarDevotionalDevotionItemSource(m_backgroundHandler, true);
        m_readingPlanSource = new ReadingPlanDevotionItemSource(m_backgroundHandler, m_isAuthenticated);

        m_devotionItemSources = Lists.<DevotionItemSource>newArrayList(m_calendarDevotionalSource, m_readingPlanSource);

        // The callbacks must be attached before the reloadDevotionItems call below, because a
        // source with a null callback skips its report and the manager would never count it as
        // loaded.
        for (DevotionItemSource source : m_devotionItemSources) {
            source.setFinishedLoadingDevotionItemsCallback(m_finishedLoadingDevotionItemsCallback);
            source.setAddCancelledCallback(m_addCancelledCallback);
        }

        IntentFilter intentFilter = new IntentFilter("OurAccountManager.AccountSet");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(ApplicationUtility.getApplicationContext(), m_receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        reloadDevotionItems();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            Log.i("DevotionItemManager", "Finalizing DevotionItemManager singleton");

            for (DevotionItemSource source : m_devotionItemSources) {
                source.close();
            }

            ApplicationUtility.getApplicationContext().unregisterReceiver(m_receiver);

            m_backgroundHandler.getLooper().quit();
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns a list of devotion items which should be displayed to the user
     */
    public List<DevotionItem> getDisplayableDevotionItems() {
        List<DevotionItem> devotionItems = Lists.newArrayList();

        // Only enabled sources contribute, in list order: calendar devotionals first, then reading
        // plans.
        for (DevotionItemSource source : getEnabledSources()) {
            devotionItems.addAll(source.getDisplayableDevotionItems());
        }

        return devotionItems;
    }

    /**
     * Returns a list of all devotion items, including those that aren't normally displayed
     */
    public List<DevotionItem> getAllDevotionItems() {
        List<DevotionItem> devotionItems = Lists.newArrayList();

        for (DevotionItemSource source : getEnabledSources()) {
            devotionItems.addAll(source.getAllDevotionItems());
        }

        return devotionItems;
    }

    public List<ResourceInfo> getAddableCalendarDevotionals() {
        return m_calendarDevotionalSource.getAddableCalendarDevotionals();
    }

    public List<ResourceInfo> getAddableLectionaries() {
        return m_calendarDevotionalSource.getAddableLectionaries();
    }

    public List<ReadingPlanSummary> getAddableReadingPlans() {
        return m_readingPlanSource.getAddableReadingPlans();
    }

    /**
     * Queues the item with force set, so it is applied even before preferences load. The add runs
     * later on the background thread, so the returned item may not yet appear in the lists.
     */
    public DevotionItem addDevotionItem(IResourceInfo resourceInfo) {
        CalendarDevotionalDevotionItem devotionItem = new CalendarDevotionalDevotionItem(resourceInfo);
        m_calendarDevotionalSource.addDevotionItems(Lists.<DevotionItem>newArrayList(devotionItem), true);

        return devotionItem;
    }

    /**
     * Returns a new snapshot list, so callers can iterate it without holding the lock.
     */
    private List<DevotionItemSource> getEnabledSources() {
        synchronized (DOWNLOAD_STATUS_LOCK) {
            List<DevotionItemSource> enabledSources = Lists.newArrayList();

            for (DevotionItemSource source : m_devotionItemSources) {
                if (source.getIsEnabled()) {
                    enabledSources.add(source);
                }
            }

            return enabledSources;
        }
    }

    private void onAccountSet() {
        boolean isAuthenticated = OurAccountManager.getInstance().isAuthenticated();

        if (m_isAuthenticated == isAuthenticated) {
            return;
        }

        m_isAuthenticated = isAuthenticated;

        // Only sources that require authentication are toggled. For example, signing out disables
        // the reading-plan source, and the completion count needed falls to one.
        synchronized (DOWNLOAD_STATUS_LOCK) {
            for (DevotionItemSource source : m_devotionItemSources) {
                if (source.getRequiresAuthentication()) {
                    source.setIsEnabled(m_isAuthenticated);
                }
            }
        }

        // Do we need to clear source items from the disabled sources?
        reloadDevotionItems();
    }

    private void updateDownloadStatus(DevotionItemSource devotionItemSource) {
        synchronized (DOWNLOAD_STATUS_LOCK) {
            // A set of type strings, so repeated reports from one source count once.
            m_downloadedItemSources.add(devotionItemSource.getItemTypeString());
        }
    }

    /**
     * The set is emptied first so completion counting restarts from zero. Because each source's
     * cache is cleared just before the reload call, that call normally finds an empty list and
     * starts a load; if it returns false, the source counts as downloaded at once.
     */
    private void reloadDevotionItems() {
        synchronized (DOWNLOAD_STATUS_LOCK) {
            m_downloadedItemSources.clear();
        }

        for (DevotionItemSource source : getEnabledSources()) {
            source.clearCachedItems();

            boolean downloadStarted = source.reloadDevotionItemsIfNeeded();

            if (!downloadStarted) {
                synchronized (DOWNLOAD_STATUS_LOCK) {
                    updateDownloadStatus(source);
                }
            }
        }
    }

    private void raiseDevotionItemsChanged() {
        synchronized (m_devotionItemChangedListeners) {
            for (DevotionItemChangedListener listener : m_devotionItemChangedListeners) {
                listener.onDevotionItemsChanged();
            }
        }
    }
}
