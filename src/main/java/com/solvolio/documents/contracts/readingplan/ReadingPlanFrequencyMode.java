/*
 * Frequency modes for a reading plan, every day, weekdays only or chosen days, parsed from JSON
 * without regard to case, with a test of whether a calendar day falls on the plan.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public enum ReadingPlanFrequencyMode
{
    EveryDay,
    EveryWeekday,
    SpecificDay;

    /**
     * Matching ignores case, so "everyday" gives EveryDay; a null or unmatched value throws
     * IllegalArgumentException.
     */
    @JsonCreator
    public static ReadingPlanFrequencyMode fromJson(String value)
    {
        for (ReadingPlanFrequencyMode frequencyMode : ReadingPlanFrequencyMode.values())
        {
            if (frequencyMode.toString().equalsIgnoreCase(value))
            {
                return frequencyMode;
            }
        }

        throw new IllegalArgumentException("value");
    }

    /**
     * days is read only for SpecificDay, so it may be null with the other modes.
     */
    public boolean isDayOfWeekOnPlan(int gregorianDayOfWeek, ReadingPlanFrequencyDays days)
    {
        return this == EveryDay
            || this == EveryWeekday && ReadingPlanFrequencyDays.isWeekDay(gregorianDayOfWeek)
            || this == SpecificDay && days.isDayOfWeekEnabled(gregorianDayOfWeek);
    }
}
