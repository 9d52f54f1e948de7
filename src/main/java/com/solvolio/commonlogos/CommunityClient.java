package com.solvolio.commonlogos;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.PreferencesChangedListener;
import com.solvolio.digitallibrary.PreferencesManager;
import com.solvolio.utility.CloseableBase;

import java.util.Collections;
import java.util.List;

/**
 * The client object for community data, such as the reading plans ignored by the current user.
 */
public final class CommunityClient extends CloseableBase {

    private final PreferencesChangedListener m_preferencesChangedListener = new PreferencesChangedListener() {
        @Override
        public void onPreferencesChanged(IPreferencesManager preferencesManager, String path) {
            // Reacts only to the ignored-plans preference path; changes to any other path are
            // ignored.
            if (path.equals("Devotions/IgnoredGroupReadingPlans")) {
                // The cache is reloaded before listeners run, so a listener calling
                // getIgnoredReadingPlans sees the new list.
                loadIgnoredReadingPlans();

                // Listeners are notified while the listener list is locked, so a listener that
                // adds or removes listeners on another thread waits until the loop ends.
                synchronized (m_ignoredGroupReadingPlanChangedListeners) {
                    for (IgnoredGroupReadingPlansChangedListener listener : m_ignoredGroupReadingPlanChangedListeners) {
                        listener.onIgnoredGroupReadingPlansChanged();
                    }
                }
            }
        }
    };

    /**
     * A collection of the Ids of the reading plan instances that are ignored by the current user.
     */
    private final List<String> m_ignoredReadingPlans = Lists.newArrayList();

    /**
     * Listeners that will be notified when there is a change to our collection of {@link #m_ignoredReadingPlans}.
     */
    private final List<IgnoredGroupReadingPlansChangedListener> m_ignoredGroupReadingPlanChangedListeners = Lists.newArrayList();

    /**
     * Whether we have loaded the ignored reading plans from the preferences yet.
     */
    private boolean m_loadedIgnoredReadingPlans;

    /**
     * The preferences manager.
     */
    private final PreferencesManager m_preferencesManager;

    /**
     * Initializes a new instance of the {@link CommunityClient} class.
     */
    public CommunityClient() {
        m_preferencesManager = CommonLogosServices.getPreferencesManager();

        // The listener is registered for the whole life of the object; close() must be called to
        // unregister it, otherwise the preferences manager keeps holding this client.
        m_preferencesManager.addPreferencesChangedListener(m_preferencesChangedListener);
    }

    @Override
    public void close() {
        m_preferencesManager.removePreferencesChangedListener(m_preferencesChangedListener);
    }

    /**
     * Gets the list of the IDs of the reading plans that are ignored by the user.
     * @return The collection of IDs of the reading plan instances ignored by the user.
     */
    public List<String> getIgnoredReadingPlans() {
        // The plans load lazily on first access, and a copy is returned so callers never see the
        // cache change under them.
        synchronized (m_ignoredReadingPlans) {
            if (!m_loadedIgnoredReadingPlans) {
                loadIgnoredReadingPlans();
            }

            return Lists.newArrayList(m_ignoredReadingPlans);
        }
    }

    /**
     * Loads the reading plans that are ignored by the user.
     */
    private void loadIgnoredReadingPlans() {
        // The preference read happens outside the lock; a missing preference is stored as an empty
        // list and still marks the plans as loaded.
        List<String> plans = m_preferencesManager.getPreference("Devotions/IgnoredGroupReadingPlans", new TypeReference<List<String>>() {});
        if (plans == null) {
            plans = Collections.emptyList();
        }

        synchronized (m_ignoredReadingPlans) {
            m_ignoredReadingPlans.clear();
            m_ignoredReadingPlans.addAll(plans);
            m_loadedIgnoredReadingPlans = true;
        }
    }

    /**
     * A listener interface that can be used to listen for changes to the list of reading plans ignored by the current user.
     */
    public interface IgnoredGroupReadingPlansChangedListener {
        /**
         * Called when the list of reading plans that are ignored by the current user has changed.
         */
        public void onIgnoredGroupReadingPlansChanged();
    }
}
