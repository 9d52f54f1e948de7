/*
 * Builds a one-item settings screen with a time picker that shows the saved reading reminder time.
 * When the user picks a new time, it stores an enabled reminder and reschedules the reminder
 * alarm. onCreate seeds the picker from the JSON under "READING_REMINDER", or from
 * ReadingReminder's default when nothing loads. The change listener replaces m_reminder and asks
 * the DispatcherCaller to run updateReminder shortly afterwards. onPause runs any call that is
 * still pending, so a pick made just before leaving is still saved.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.solvolio.utility.android.DispatcherCaller;

public class ReadingReminderPreferenceFragment extends PreferenceFragment
{
    private TimePreference m_timePreference;
    /**
     * Set only by the change listener, just before it schedules updateReminder, so updateReminder
     * always sees the latest pick.
     */
    private ReadingReminder m_reminder;
    /**
     * Delays the save and reschedule instead of doing them inside the change listener; onPause may
     * run the call early.
     */
    private DispatcherCaller m_updateReminderCaller = new DispatcherCaller(500, new Runnable()
    {
        @Override
        public void run()
        {
            updateReminder();
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();

        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(activity);
        this.setPreferenceScreen(screen);

        m_timePreference = new TimePreference(activity);
        // The picker does not store its own value; the time is persisted as reminder JSON by
        // updateReminder instead.
        m_timePreference.setPersistent(false);
        m_timePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                TimePreference timePreference = (TimePreference)preference;
                // Any change produces an enabled reminder (true) with the picked hour and minute.
                m_reminder = new ReadingReminder(true, timePreference.getCurrentHour(), timePreference.getCurrentMinute());
                m_updateReminderCaller.callSoon();
                // Returning true lets the picker accept the new value.
                return true;
            }
        });
        String reminderJson = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("READING_REMINDER", null);
        ReadingReminder reminder = ReadingReminder.tryLoadOrDefault(reminderJson);
        m_timePreference.setCurrentHour(reminder.getHour());
        m_timePreference.setCurrentMinute(reminder.getMinute());

        screen.addPreference(m_timePreference);
    }

    @Override
    public void onPause()
    {
        // Runs a pending update before pausing, so leaving the screen within the delay still saves
        // and schedules the last pick.
        if (m_updateReminderCaller.isPending())
            m_updateReminderCaller.callNow();
        super.onPause();
    }

    private void updateReminder()
    {
        Activity activity = getActivity();
        // The delayed call can run after the fragment has lost its activity; without a context
        // there is nothing to write to, so the update is dropped.
        if (activity == null)
            return;

        // Saves the JSON first and then hands the same reminder to AlarmUtility, so the stored and
        // scheduled reminders agree.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().
                putString("READING_REMINDER", m_reminder.toJson()).apply();
        AlarmUtility.updateReadingReminder(getActivity(), m_reminder);
    }
}
