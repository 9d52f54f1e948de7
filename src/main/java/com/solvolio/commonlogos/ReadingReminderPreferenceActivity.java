/*
 * Settings screen for turning the reading reminder on or off. onCreate loads the reminder from the
 * default shared preferences under "READING_REMINDER". A toggle writes the updated JSON back and
 * reschedules through AlarmUtility. While attached, a preference listener reloads the reminder
 * whenever that key changes and pushes its enabled state into the screen.
 */
package com.solvolio.commonlogos;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class ReadingReminderPreferenceActivity extends MasterPreferenceActivity<ReadingReminderPreferenceFragment> {
    @Override
    public int getPreferenceNameId() {
        return R.string.view_settings_reading_reminder;
    }

    @Override
    public boolean getIsEnabled() {
        // Reports disabled while no reminder is loaded yet.
        return m_reminder != null && m_reminder.getIsEnabled();
    }

    @Override
    public void onIsEnabledChanged(boolean isEnabled) {
        // Only the flag changes and hour and minute are kept, so this relies on onCreate having
        // already loaded m_reminder.
        m_reminder = new ReadingReminder(isEnabled, m_reminder.getHour(), m_reminder.getMinute());
        // While the listener is attached, this write also fires it for the same key, and it
        // reloads the value just saved.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("READING_REMINDER", m_reminder.toJson()).apply();
        AlarmUtility.updateReadingReminder(this, m_reminder);
    }

    @Override
    public void onAttachPreferenceListener() {
        super.onAttachPreferenceListener();

        m_sharedPreferencesChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Changes to any other preference key are ignored.
                if ("READING_REMINDER".equals(key)) {
                    String reminder = sharedPreferences.getString("READING_REMINDER", null);
                    m_reminder = ReadingReminder.tryLoadOrDefault(reminder);
                    setIsEnabled(m_reminder.getIsEnabled());
                }
            }
        };
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(m_sharedPreferencesChangeListener);
    }

    @Override
    public void onDetachPreferenceListener() {
        super.onDetachPreferenceListener();

        // Unregistering needs the same listener instance that was registered in
        // onAttachPreferenceListener.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(m_sharedPreferencesChangeListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String reminder = sharedPref.getString("READING_REMINDER", null);
        m_reminder = ReadingReminder.tryLoadOrDefault(reminder);
    }

    private ReadingReminder m_reminder;
    private SharedPreferences.OnSharedPreferenceChangeListener m_sharedPreferencesChangeListener;
}
