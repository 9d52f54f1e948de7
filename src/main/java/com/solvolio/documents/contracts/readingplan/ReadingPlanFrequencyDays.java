/*
 * Keeps the days of the week a plan uses as a seven-bit mask and converts it to and from booleans,
 * the comma-separated lowercase names used in sync JSON, and Calendar DAY_OF_WEEK values. from
 * builds the mask, fromString and getJsonString turn it to and from text, and isDayOfWeekEnabled
 * checks one calendar day against it.
 */
package com.solvolio.documents.contracts.readingplan;

import com.google.common.collect.Lists;
import com.solvolio.utility.StringUtility;

import java.util.Calendar;
import java.util.List;

public final class ReadingPlanFrequencyDays
{
    // Use a bitfield to save the days. Bits correspond to:
    // 0: Sunday
    // 1: Monday
    // 2: Tuesday
    // 3: Wednesday
    // 4: Thursday
    // 5: Friday
    // 6: Saturday
    private int m_days;

    /**
     * An empty set, mask 0.
     */
    public static ReadingPlanFrequencyDays noDays()
    {
        return new ReadingPlanFrequencyDays();
    }

    /**
     * Spaces are stripped and the text is split on commas; names must match exactly in lowercase,
     * so "Monday" or unknown words are ignored, and null gives no days. Example: "monday, friday"
     * becomes mask 0x22.
     */
    public static ReadingPlanFrequencyDays fromString(String daysString)
    {
        List<String> enabledDays = Lists.newArrayList(StringUtility.emptyIfNull(daysString)
                .replace(" ", "").split(","));
        final boolean allowSunday = enabledDays.contains("sunday");
        final boolean allowMonday = enabledDays.contains("monday");
        final boolean allowTuesday = enabledDays.contains("tuesday");
        final boolean allowWednesday = enabledDays.contains("wednesday");
        final boolean allowThursday = enabledDays.contains("thursday");
        final boolean allowFriday = enabledDays.contains("friday");
        final boolean allowSaturday = enabledDays.contains("saturday");

        return from(allowSunday, allowMonday, allowTuesday, allowWednesday, allowThursday,
                allowFriday, allowSaturday);
    }

    public static ReadingPlanFrequencyDays from(boolean allowSunday, boolean allowMonday,
        boolean allowTuesday, boolean allowWednesday, boolean allowThursday, boolean allowFriday,
        boolean allowSaturday)
    {
        // Each flag ORs in its bit; Sunday and Saturday together give 0x41.
        int days = 0;
        if (allowSunday)
        {
            days |= 0x01;
        }
        if (allowMonday)
        {
            days |= 0x02;
        }
        if (allowTuesday)
        {
            days |= 0x04;
        }
        if (allowWednesday)
        {
            days |= 0x08;
        }
        if (allowThursday)
        {
            days |= 0x10;
        }
        if (allowFriday)
        {
            days |= 0x20;
        }
        if (allowSaturday)
        {
            days |= 0x40;
        }

        ReadingPlanFrequencyDays readingPlanDays = new ReadingPlanFrequencyDays();
        readingPlanDays.m_days = days;
        return readingPlanDays;
    }

    /**
     * Names come out Sunday first; an empty mask gives null rather than an empty string. Example:
     * mask 0x22 gives "monday,friday".
     */
    public String getJsonString()
    {
        List<String> enabledDays = Lists.newArrayListWithCapacity(7);
        if ((m_days & 0x01) == 0x01)
        {
            enabledDays.add("sunday");
        }
        if ((m_days & 0x02) == 0x02)
        {
            enabledDays.add("monday");
        }
        if ((m_days & 0x04) == 0x04)
        {
            enabledDays.add("tuesday");
        }
        if ((m_days & 0x08) == 0x08)
        {
            enabledDays.add("wednesday");
        }
        if ((m_days & 0x10) == 0x10)
        {
            enabledDays.add("thursday");
        }
        if ((m_days & 0x20) == 0x20)
        {
            enabledDays.add("friday");
        }
        if ((m_days & 0x40) == 0x40)
        {
            enabledDays.add("saturday");
        }

        String value = StringUtility.join(enabledDays, ",");
        return StringUtility.isNullOrEmpty(value) ? null : value;
    }

    public boolean isDayOfWeekEnabled(int dayOfWeek)
    {
        // All comparisons use the GregorianCalendar.DAY_OF_WEEK field:
        // "SUNDAY becomes 1, MONDAY becomes 2, and so on"
        switch (dayOfWeek)
        {
        case Calendar.SUNDAY:
            return (m_days & 0x01) != 0;
        case Calendar.MONDAY:
            return (m_days & 0x02) != 0;
        case Calendar.TUESDAY:
            return (m_days & 0x04) != 0;
        case Calendar.WEDNESDAY:
            return (m_days & 0x08) != 0;
        case Calendar.THURSDAY:
            return (m_days & 0x10) != 0;
        case Calendar.FRIDAY:
            return (m_days & 0x20) != 0;
        case Calendar.SATURDAY:
            return (m_days & 0x40) != 0;
        // Values outside 1 to 7 are never enabled.
        default:
            return false;
        }
    }

    /**
     * True for 2 through 6, Monday to Friday, regardless of any instance's mask.
     */
    public static boolean isWeekDay(int dayOfWeek)
    {
        // All comparisons use the GregorianCalendar.DAY_OF_WEEK field:
        // "SUNDAY becomes 1, MONDAY becomes 2, and so on"
        return Calendar.MONDAY <= dayOfWeek && dayOfWeek <= Calendar.FRIDAY;
    }
}
