package com.solvolio.commonlogos.proclaim;

import androidx.loader.content.Loader;

import com.solvolio.commonlogos.signals.ProclaimGroupManager;

/**
 * A small utility class for observing changes to ProclaimGroupManager preferences and notifying a
 * loader when changes occur.
 */
public class ProclaimGroupPreferenceObserver implements ProclaimGroupManager.ProclaimGroupPreferenceListener {
    private final Loader<?> m_loader;

    /**
     * @param loader has onContentChanged() called when the group preferences change.
     */
    public ProclaimGroupPreferenceObserver(Loader<?> loader) {
        m_loader = loader;
    }

    // ProclaimGroupPreferenceListener implementation.

    @Override
    public void onAutoFollowGroupsChanged() {
        // Any change to the group preferences makes the loader reload its content.
        m_loader.onContentChanged();
    }

    @Override
    public void onIgnoredGroupsChanged() {
        // Ignored-group changes trigger the same reload as auto-follow changes.
        m_loader.onContentChanged();
    }
}
