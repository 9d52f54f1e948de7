/*
 * Holds one Bible-text-only option as a default on/off state for all resources plus a set of
 * resource IDs that invert that default, persisted under a per-kind preference key. The
 * constructor loads the stored preference and registers for preference changes, and close must be
 * called to unregister. Local edits through setEnabled save the preference and notify listeners
 * with the one affected ID. External changes to the same key reload the state and notify listeners
 * with the IDs computed from the old and new preferences.
 */
package com.solvolio.digitallibrary.visualmarkup;

import android.content.Context;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.PreferencesChangedListener;
import com.solvolio.documents.contracts.UserVisualFilterPreference;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.ApplicationUtility;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BibleTextOnlyUserVisualFilterOption implements Closeable
{
    public BibleTextOnlyUserVisualFilterOption(BibleTextOnlyUserVisualFilterOptionKind kind, boolean isEnabledForAllResources, boolean isInverse)
    {
        m_kind = kind;
        m_isInverse = isInverse;
        m_isEnabledForAllResources = isEnabledForAllResources;
        m_enabledResourceExceptions = Sets.newHashSet();
        m_changedListeners = Lists.newArrayList();
        loadPreference();
        Context context = ApplicationUtility.getApplicationContext();
        LogosServices.getPreferencesManager(context).addPreferencesChangedListener(m_preferencesChangedListener);
    }

    /**
     * Acts as an XOR of the default and membership in the exception set. With the default true, an
     * excepted ID is disabled; with the default false, an excepted ID is enabled.
     */
    public boolean isEnabledForResourceId(String resourceId)
    {
        boolean isExceptedResource = m_enabledResourceExceptions.contains(resourceId);
        return m_isEnabledForAllResources != isExceptedResource;
    }

    /**
     * Enable or disable the option for the specified resourceID.
     *
     * @param isEnabled
     * @param resourceId
     * @return Whether or not the setting was changed
     */
    public boolean setEnabled(boolean isEnabled, String resourceId)
    {
        boolean changed = false;
        boolean isExceptedResource = m_enabledResourceExceptions.contains(resourceId);

        // The exception set only ever holds IDs whose requested state differs from the default.
        // Matching the default removes the ID, differing adds it, and asking for the state the ID
        // already has changes nothing. For example, with the default false and no exception for
        // "A", setEnabled(true, "A") adds "A"; a second identical call returns false without
        // saving or notifying.
        if (isEnabled == m_isEnabledForAllResources && isExceptedResource)
        {
            m_enabledResourceExceptions.remove(resourceId);
            changed = true;
        }
        else if (isEnabled != m_isEnabledForAllResources && !isExceptedResource)
        {
            m_enabledResourceExceptions.add(resourceId);
            changed = true;
        }

        // Saves and notifies only on a real change, so no-op calls cause no preference writes or
        // listener calls.
        if (changed)
        {
            savePreference();
            raiseChanged(Lists.newArrayList(resourceId));
        }

        return changed;
    }

    public BibleTextOnlyUserVisualFilterOptionKind getKind()
    {
        return m_kind;
    }

    /**
     * Gives one key per kind, for example
     * "UserVisualFilters/BibleTextOnly/Options/ChapterVerseNumbers".
     */
    public String getPreferenceKey()
    {
        return "UserVisualFilters/BibleTextOnly/Options/" + m_kind.name();
    }

    public boolean isInverse()
    {
        return m_isInverse;
    }

    public void addChangedListener(RunnableOfT<List<String>> listener)
    {
        m_changedListeners.add(listener);
    }

    public void removeChangedListener(RunnableOfT<List<String>> listener)
    {
        m_changedListeners.remove(listener);
    }

    @Override
    public void close()
    {
        Context context = ApplicationUtility.getApplicationContext();
        LogosServices.getPreferencesManager(context).removePreferencesChangedListener(m_preferencesChangedListener);
    }

    private final PreferencesChangedListener m_preferencesChangedListener = new PreferencesChangedListener()
    {
        @Override
        public void onPreferencesChanged(IPreferencesManager preferencesManager, String key)
        {
            // Changes to any other preference key are ignored.
            if (key.equals(getPreferenceKey()))
            {
                // The old preference must be captured before loadPreference overwrites the fields.
                // Reversing these two lines would compare the new state with itself.
                UserVisualFilterPreference oldPreference = createPreference();
                UserVisualFilterPreference newPreference = loadPreference();
                List<String> updatedResourceIds = UserVisualFilter.getUpdatedResourceIds(newPreference, oldPreference);
                raiseChanged(updatedResourceIds);
            }
        }
    };

    private UserVisualFilterPreference loadPreference()
    {
        Context context = ApplicationUtility.getApplicationContext();
        UserVisualFilterPreference preference = LogosServices.getPreferencesManager(context).getPreference(getPreferenceKey(), UserVisualFilterPreference.class);
        // With nothing stored, the current default is kept and paired with an empty exception set.
        if (preference == null)
        {
            preference = new UserVisualFilterPreference(m_isEnabledForAllResources, new ArrayList<String>());
        }
        m_isEnabledForAllResources = preference.enabled;
        // Rebuilds the set from the stored list, which drops duplicate IDs.
        m_enabledResourceExceptions = Sets.newHashSet(preference.exceptions);
        return preference;
    }

    private void savePreference()
    {
        Context context = ApplicationUtility.getApplicationContext();
        LogosServices.getPreferencesManager(context).setPreference(getPreferenceKey(), createPreference());
    }

    private UserVisualFilterPreference createPreference()
    {
        return new UserVisualFilterPreference(m_isEnabledForAllResources, Lists.newArrayList(m_enabledResourceExceptions));
    }

    private void raiseChanged(List<String> updatedResourceIds)
    {
        // Iterates over a copy, so a listener may add or remove listeners during notification
        // without a ConcurrentModificationException.
        List<RunnableOfT<List<String>>> listeners = Lists.newArrayList(m_changedListeners);
        for (RunnableOfT<List<String>> listener : listeners)
        {
            listener.run(updatedResourceIds);
        }
    }

    private final BibleTextOnlyUserVisualFilterOptionKind m_kind;
    private final boolean m_isInverse;
    /**
     * Not final because loadPreference replaces it; the constructor value survives only when no
     * preference is stored.
     */
    private boolean m_isEnabledForAllResources;

    // Enabled resource exceptions are exceptions from whatever m_isEnabledForAllResources is.
    private Set<String> m_enabledResourceExceptions;

    private final List<RunnableOfT<List<String>>> m_changedListeners;
}
