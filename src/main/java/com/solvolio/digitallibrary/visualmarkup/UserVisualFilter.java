/*
 * Tracks whether one named visual filter is on for each resource. The state is a global flag plus
 * a list of resource ids whose state is the opposite of that flag, and it is stored under a key
 * that each subclass supplies. The constructor loads the stored state and registers with the
 * preferences manager, and release() unregisters it. Local edits save the state and notify
 * listeners. Edits made elsewhere to the same key are compared with the previous state, and the
 * affected ids are reported.
 */
package com.solvolio.digitallibrary.visualmarkup;

import android.util.Log;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.PreferencesChangedListener;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.documents.contracts.UserVisualFilterPreference;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class UserVisualFilter {
  private static final String ourLogTag = "UserVisualFilter";

  private final String m_name;
  private final boolean m_defaultIsEnabledForAllResources;
  private boolean m_visualMarkupEnabled;
  private boolean m_isEnabledForAllResources;
  private final List<String> m_enabledResourceExceptions;
  private final List<RunnableOfT<List<String>>> m_resourceSettingsChangedListeners;

  private final PreferencesChangedListener m_onPreferencesChangedListener;

  protected SettingsModel m_settingsModel;

  /**
   * getPreferenceKey() is called here through loadPreference and the listener setup, before any
   * subclass constructor body has run.
   */
  protected UserVisualFilter(VisualFilterManager visualFilterManager, String name,
      boolean defaultIsEnabledForAllResources) {
    m_settingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext());

    m_name = name;
    // Read only once, so later changes to the manager's global switch are not seen by this
    // instance.
    m_visualMarkupEnabled = visualFilterManager.isVisualMarkupEnabled();
    m_defaultIsEnabledForAllResources = defaultIsEnabledForAllResources;
    m_isEnabledForAllResources = defaultIsEnabledForAllResources;
    m_enabledResourceExceptions = Lists.newArrayList();
    m_resourceSettingsChangedListeners = Lists.newArrayList();
    loadPreference();

    // Reacts to preference writes, including those from savePreference(), but only for this
    // filter's key.
    m_onPreferencesChangedListener = new PreferencesChangedListener() {
      @Override
      public void onPreferencesChanged(IPreferencesManager sender, String preferenceKey) {
        if (getPreferenceKey().equals(preferenceKey)) {
          // The snapshot must be taken before loadPreference() replaces the fields, because it is
          // the baseline for the diff.
          UserVisualFilterPreference oldPreference = createPreference();
          loadPreference();
          List<String> changedResources = getUpdatedResourceIds(
              createPreference(), oldPreference);
          // When the diff is empty, listeners are not called at all.
          if (!changedResources.isEmpty()) {
            raiseResourceSettingsChanged(changedResources);
          }
        }
      }
    };
    LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext()).addPreferencesChangedListener(m_onPreferencesChangedListener);
  }

  public abstract VisualFilter createVisualFilterForResource(String resourceId);

  public abstract boolean isVisibleForResource(String resourceId,
      EnumSet<ResourceDisplaySettings.DisplayFeature> displayFeatures);

  protected abstract String getPreferenceKey();

  /**
   * The exception list inverts the global flag. With all=true and the id listed, true != true
   * gives false, so the resource is disabled. With all=false and the id listed, the resource is
   * enabled. The result is always false when visual markup was off at construction.
   */
  public final boolean isEnabledForResource(String resourceId) {
    return m_visualMarkupEnabled && m_isEnabledForAllResources != m_enabledResourceExceptions.contains(resourceId);
  }

  public final void setEnabledForResource(String resourceId, boolean isEnabled) {
    boolean changed = false;

    // The list holds only ids whose state differs from the global flag, so each branch keeps that
    // rule. Enabling an id that matches the global state removes it, and the opposite case adds
    // it. Any other call is a no-op that neither saves nor notifies.
    boolean isResourceInExceptionList = m_enabledResourceExceptions.contains(resourceId);
    if (isEnabled == m_isEnabledForAllResources && isResourceInExceptionList) {
      m_enabledResourceExceptions.remove(resourceId);
      changed = true;
    } else if (isEnabled != m_isEnabledForAllResources && !isResourceInExceptionList) {
      m_enabledResourceExceptions.add(resourceId);
      changed = true;
    }

    if (changed) {
      savePreference();
      raiseResourceSettingsChanged(Lists.newArrayList(resourceId));
    }
  }

  public final void addResourceSettingsChangedListener(RunnableOfT<List<String>> listener) {
    m_resourceSettingsChangedListeners.add(listener);
  }

  public final void removeResourceSettingsChangedListener(RunnableOfT<List<String>> listener) {
    m_resourceSettingsChangedListeners.remove(listener);
  }

  public void release() {
    LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext()).removePreferencesChangedListener(m_onPreferencesChangedListener);
  }

  public String getName() {
    return m_name;
  }

  /**
   * Returns the listed ids whose state differs between the two preferences, in no set order.
   */
  public static List<String> getUpdatedResourceIds(UserVisualFilterPreference newPreferences,
      UserVisualFilterPreference oldPreferences) {
    Set<String> oldSet = new HashSet<>(oldPreferences.exceptions);
    Set<String> newSet = new HashSet<>(newPreferences.exceptions);

    // When the flag is unchanged, an id changes only if it is in exactly one list. For example,
    // old {a,b} and new {b,c} give [a,c].
    if (oldPreferences.enabled == newPreferences.enabled) {
      return new ArrayList<>(Sets.symmetricDifference(oldSet,newSet));
    }
    // When enabled is changed, resources found in both exception lists
    // will have their setting changed.
    return new ArrayList<>(Sets.intersection(oldSet,newSet));
  }

  /**
   * Listeners run synchronously, in the order they were added, and all of them receive the same
   * list instance.
   */
  private void raiseResourceSettingsChanged(List<String> updatedResources) {
    for(RunnableOfT<List<String>> listener : m_resourceSettingsChangedListeners) {
      listener.run(updatedResources);
    }
  }

  private void loadPreference() {
    // The list is cleared first so that reloads do not pile up entries. If no preference is
    // stored, it stays empty.
    m_enabledResourceExceptions.clear();

    // Load the enabled data.
    // If data is missing - use default.
    UserVisualFilterPreference preference = LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext()).getPreference(getPreferenceKey(), UserVisualFilterPreference.class);
    if (preference != null) {
      m_isEnabledForAllResources = preference.enabled;
      m_enabledResourceExceptions.addAll(preference.exceptions);
      StringBuilder builder = new StringBuilder();
      builder.append("Visual filter " + m_name + " disabled for:");
      for (String exception : m_enabledResourceExceptions) {
        builder.append("\n" + exception);
      }
      Log.i(ourLogTag,builder.toString());
    } else {
      m_isEnabledForAllResources = m_defaultIsEnabledForAllResources;
    }
  }

  private void savePreference() {
    LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext()).setPreference(getPreferenceKey(), createPreference());
  }

  private UserVisualFilterPreference createPreference() {
    // The list is copied so that the returned preference does not share the live list with this
    // filter.
    return new UserVisualFilterPreference(m_isEnabledForAllResources, new ArrayList(m_enabledResourceExceptions));
  }
}
