/*
 * Keeps two stored lists of group ids, auto-follow and ignored, in the preferences store. It
 * caches each list after its first read and tells registered listeners when either list changes.
 * Reads go through getAutoFollowGroupIds and getIgnoredGroupIds, which load from the preferences
 * manager when nothing is cached. Each change writes the whole list back, clears that cache so the
 * next read reloads, and then notifies listeners. Adding an id to one list first removes it from
 * the other, so these add methods keep an id out of both lists at once.
 */
package com.solvolio.commonlogos.signals;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.digitallibrary.PreferencesManager;
import com.solvolio.utility.KeepForProguard;

import java.util.Collections;
import java.util.List;

@KeepForProguard
public final class ProclaimGroupManager
{
    /**
     * The single shared instance is built when the class initializes, so its constructor fetches
     * the preferences manager from CommonLogosServices at that point.
     */
    private static ProclaimGroupManager s_instance = new ProclaimGroupManager();

    public static ProclaimGroupManager getInstance()
    {
        return s_instance;
    }

    public interface ProclaimGroupPreferenceListener
    {
        void onAutoFollowGroupsChanged();
        void onIgnoredGroupsChanged();
    }

    private static final String AUTO_FOLLOW_GROUPS_KEY = "Proclaim/AutoFollowGroups";
    private static final String IGNORED_GROUPS_KEY = "Proclaim/IgnoredGroups";

    private PreferencesManager m_preferencesManager;

    /**
     * These are lazily loaded copies of the stored lists; null means the next getter call reads
     * from preferences again.
     */
    private List<String> m_autoFollowGroupIds;
    private List<String> m_ignoredGroupIds;
    private List<ProclaimGroupPreferenceListener> m_listeners = Lists.newArrayList();

    private ProclaimGroupManager()
    {
        m_preferencesManager = CommonLogosServices.getPreferencesManager();
    }

    public void addProclaimGroupPreferenceListener(ProclaimGroupPreferenceListener listener)
    {
        m_listeners.add(listener);
    }

    public void removeProclaimGroupPreferenceListener(ProclaimGroupPreferenceListener listener)
    {
        m_listeners.remove(listener);
    }

    /**
     * Returns the cached list if there is one; otherwise it reads the stored list, using a new
     * empty list when nothing is stored. The returned object is the cached list itself, and the
     * add and remove methods change it in place before saving it.
     */
    public List<String> getAutoFollowGroupIds()
    {
        if (m_autoFollowGroupIds != null)
            return m_autoFollowGroupIds;

        List<String> autoFollowGroupIds =  m_preferencesManager.getPreference(AUTO_FOLLOW_GROUPS_KEY, new TypeReference<List<String>>() {});
        if (autoFollowGroupIds == null)
            autoFollowGroupIds = Lists.newArrayList();

        m_autoFollowGroupIds = autoFollowGroupIds;
        return autoFollowGroupIds;
    }

    public void addAutoFollowGroupId(String groupId)
    {
        // Moving an id into auto-follow first takes it out of ignored; if it was ignored,
        // ignored-group listeners fire before any auto-follow listener.
        removeIgnoredGroupId(groupId);

        List<String> autoFollowGroupIds = getAutoFollowGroupIds();
        // Duplicates are skipped, so adding an id that is already present neither saves nor
        // notifies.
        if (!autoFollowGroupIds.contains(groupId)) {
            autoFollowGroupIds.add(groupId);
            m_preferencesManager.setPreference(AUTO_FOLLOW_GROUPS_KEY, autoFollowGroupIds);
            // Dropping the cache makes the next read return to the stored value instead of this
            // in-memory list.
            m_autoFollowGroupIds = null;

            for (ProclaimGroupPreferenceListener listener : m_listeners) {
                listener.onAutoFollowGroupsChanged();
            }
        }
    }

    public void removeAutoFollowGroupId(String groupId)
    {
        List<String> autoFollowGroupIds = getAutoFollowGroupIds();
        // List.remove(Object) returns false when the id is absent, and then nothing is saved and
        // no listener is called.
        if (autoFollowGroupIds.remove(groupId)) {
            m_preferencesManager.setPreference(AUTO_FOLLOW_GROUPS_KEY, autoFollowGroupIds);
            m_autoFollowGroupIds = null;

            for (ProclaimGroupPreferenceListener listener : m_listeners) {
                listener.onAutoFollowGroupsChanged();
            }
        }
    }


    public List<String> getIgnoredGroupIds()
    {
        if (m_ignoredGroupIds != null)
            return m_ignoredGroupIds;

        List<String> ignoredGroupIds =  m_preferencesManager.getPreference(IGNORED_GROUPS_KEY, new TypeReference<List<String>>() {});
        if (ignoredGroupIds == null)
            ignoredGroupIds = Lists.newArrayList();

        m_ignoredGroupIds = ignoredGroupIds;
        return ignoredGroupIds;
    }

    public void addIgnoredGroupId(String groupId)
    {
        // This mirrors addAutoFollowGroupId: ignoring a group removes it from auto-follow first,
        // which may fire auto-follow listeners before ignored ones.
        removeAutoFollowGroupId(groupId);

        List<String> ignoredGroupIds = getIgnoredGroupIds();
        if (!ignoredGroupIds.contains(groupId)) {
            ignoredGroupIds.add(groupId);
            m_preferencesManager.setPreference(IGNORED_GROUPS_KEY, ignoredGroupIds);
            m_ignoredGroupIds = null;

            for (ProclaimGroupPreferenceListener listener : m_listeners) {
                listener.onIgnoredGroupsChanged();
            }
        }
    }

    public void removeIgnoredGroupId(String groupId)
    {
        List<String> ignoredGroupIds = getIgnoredGroupIds();
        if (ignoredGroupIds.remove(groupId)) {
            m_preferencesManager.setPreference(IGNORED_GROUPS_KEY, ignoredGroupIds);
            m_ignoredGroupIds = null;

            for (ProclaimGroupPreferenceListener listener : m_listeners) {
                listener.onIgnoredGroupsChanged();
            }
        }
    }

    /**
     * Clears the ignored list by storing an empty list, and it notifies listeners even when the
     * list was already empty.
     */
    public void resetIgnoredGroupIds()
    {
        List<String> emptyList = Collections.emptyList();
        m_preferencesManager.setPreference(IGNORED_GROUPS_KEY, emptyList);
        m_ignoredGroupIds = null;
        for (ProclaimGroupPreferenceListener listener : m_listeners) {
            listener.onIgnoredGroupsChanged();
        }
    }
}
