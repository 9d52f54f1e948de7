/*
 * Holds the reading-reminder settings: an enabled flag and a time of day as hour and minute. The
 * JSON property names on the creator match those on the getters, so toJson and tryLoadOrDefault
 * read and write the same shape.
 */
package com.solvolio.commonlogos;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.KeepForProguard;

import java.util.Calendar;
import java.util.GregorianCalendar;

@KeepForProguard
public class ReadingReminder
{
    @JsonCreator
    ReadingReminder(@JsonProperty("isEnabled") boolean isEnabled,
                    @JsonProperty("hour") int hour,
                    @JsonProperty("minute") int minute)
    {
        m_isEnabled = isEnabled;
        m_hour = hour;
        m_minute = minute;
    }

    @JsonProperty("isEnabled")
    public boolean getIsEnabled()
    {
        return m_isEnabled;
    }

    @JsonProperty("hour")
    public int getHour()
    {
        return m_hour;
    }

    @JsonProperty("minute")
    public int getMinute()
    {
        return m_minute;
    }

    public String toJson()
    {
        return JsonUtility.toJson(this);
    }

    /**
     * Parses stored JSON, and builds a disabled reminder at the current local time when parsing
     * gives null. For example, called at 14:05 it gives (false, 14, 5).
     */
    public static ReadingReminder tryLoadOrDefault(String preferenceValue)
    {
        ReadingReminder reminder = JsonUtility.fromJson(preferenceValue, ReadingReminder.class);
        if (reminder == null)
        {
            // If there's no value yet for reading reminders, default it to the current time
            GregorianCalendar c = new GregorianCalendar();
            // HOUR_OF_DAY is on a 24-hour clock (0–23), which matches the hour field.
            reminder = new ReadingReminder(false, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
        return reminder;
    }

    private final boolean m_isEnabled;
    private final int m_hour;
    private final int m_minute;
}
