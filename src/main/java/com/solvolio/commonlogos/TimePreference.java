/*
 * Edits a time of day with a TimePicker from the preference's layout and stores it as a
 * millisecond timestamp in the default SharedPreferences under the preference key. When the view
 * is built, an hour or minute given through the setters wins. Otherwise the stored timestamp seeds
 * the picker, or the current time if nothing is stored. Each picker change is written back and
 * passed to the change listener. The getters read the picker, so they work only after onCreateView
 * has run.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A preference representing a time of day.
 * 
 * <p/>
 * In order to store the time for all days, a hidden date makes 
 * GregorianCalendar's timestamp hold time only information.
 * <p/>
 */
public class TimePreference extends Preference
{
	private Integer m_hour;
	private Integer m_minute;
	private TimePicker m_picker;
	
	public TimePreference (Context context)
	{
		super(context);
		initialize();
	}

	public TimePreference (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * Reads the live picker value, not the value passed to setCurrentHour.
	 */
	public int getCurrentHour ()
	{
		if (m_picker == null)
			throw new IllegalStateException("View has not been created yet.");
		return m_picker.getCurrentHour();
	}


	public int getCurrentMinute ()
	{
		if (m_picker == null)
			throw new IllegalStateException("View has not been created yet.");

		return m_picker.getCurrentMinute();
	}

	/**
	 * Only kept for the next onCreateView; a picker that already exists is not updated.
	 */
	public void setCurrentHour (int hour)
	{
		m_hour = hour;
	}

	public void setCurrentMinute (int minute)
	{
		m_minute = minute;
	}
	
	public long getTimeInMillis()
	{
		if (m_picker == null)
			throw new IllegalStateException("View has not been created yet.");

		// Year, month and day are fixed at zero, so in one time zone equal times give equal
		// timestamps. Only the hour and minute, read back through HOUR_OF_DAY and MINUTE, carry
		// meaning.
		GregorianCalendar localTimestamp = new GregorianCalendar(0, 0, 0, m_picker.getCurrentHour(), m_picker.getCurrentMinute(), 0);
		return localTimestamp.getTimeInMillis();
	}

	@Override
	protected View onCreateView (ViewGroup parent)
	{
		View view = super.onCreateView(parent);
        m_picker = (TimePicker)view.findViewById(R.id.time_picker);
        
		if (m_hour != null || m_minute != null)
		{
			if (m_hour != null)
				m_picker.setCurrentHour(m_hour);
			if (m_minute != null)
				m_picker.setCurrentMinute(m_minute);
		}
		else if (shouldPersist())
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

			// A stored 0 is taken as no value, and the calendar stays at the current time.
			long localTimestampMillis = preferences.getLong(getKey(), 0);
			GregorianCalendar localTimestamp = new GregorianCalendar();
			if (localTimestampMillis != 0)
				localTimestamp.setTimeInMillis(localTimestampMillis);
			m_picker.setCurrentHour(localTimestamp.get(Calendar.HOUR_OF_DAY));
			m_picker.setCurrentMinute(localTimestamp.get(Calendar.MINUTE));
		}

		m_picker.setOnTimeChangedListener(new OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged (TimePicker view, int hourOfDay, int minute)
			{
				long newTimestamp = getTimeInMillis();

				// The new value is stored before callChangeListener runs, and that call's result
				// does not decide whether it is stored.
				if (shouldPersist())
				{
					PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong(getKey(), newTimestamp).apply();
				}

				callChangeListener(newTimestamp);
			}
		});
		
		return view;
	}
	
	private void initialize ()
	{
		setLayoutResource(R.layout.time_preference);
	}

}
