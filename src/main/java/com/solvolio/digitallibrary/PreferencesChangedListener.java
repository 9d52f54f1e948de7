package com.solvolio.digitallibrary;

/**
 * Listeners registered on a preferences manager for per-preference change events.
 */
public interface PreferencesChangedListener {
    /**
     * Called when the preferences change.
     *
     * @param preferencesManager The PreferencesManager raising the event.
     * @param id                 The ID of the changed preference.
     */
    void onPreferencesChanged(IPreferencesManager preferencesManager, String id);
}
