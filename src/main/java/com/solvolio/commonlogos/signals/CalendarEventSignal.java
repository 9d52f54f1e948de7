/*
 * Builds a SignalCalendarEvent from the signal's string parameters. The start and end must both
 * parse, or the method returns null. The title, location, description, all-day and repeat fields
 * are optional and are copied or parsed as given.
 */
package com.solvolio.commonlogos.signals;

import com.google.common.base.Strings;
import com.solvolio.utility.DateUtility;

import java.util.Map;

/**
 * A calendar event signal; dates are ISO 8601 and the repeat interval is a
 * SignalCalendarRepeatInterval name.
 */
public final class CalendarEventSignal extends Signal
{
    CalendarEventSignal(String signalId, Map<String, String> parameters)
    {
        super(signalId, SignalKind.CalendarEvent, parameters);
    }

    public String getTitle()
    {
        return getParameter("Title");
    }

    /**
     * Returns null unless both a start and an end parse. The event repeats only when it has both a
     * known interval and an end date for the repeats.
     */
    public SignalCalendarEvent getCalendarEvent()
    {
        SignalCalendarEvent event = new SignalCalendarEvent();
        event.start = DateUtility.parseIso8601(getParameter("Start"));
        event.end = DateUtility.parseIso8601(getParameter("End"));
        // Both dates are parsed before this check, so if either fails the method returns null and
        // no other field is read.
        if (event.start == null || event.end == null)
            return null;

        event.title = getParameter("Title");
        event.location = getParameter("Location");
        event.description = getParameter("Description");
        // parseBoolean is true only for "true" in any letter case, so a missing or different value
        // means a timed event.
        event.allDay = Boolean.parseBoolean(getParameter("AllDay"));
        event.repeatInterval = parseRepeatInterval(getParameter("RepeatInterval"));
        event.repeatUntil = DateUtility.parseIso8601(getParameter("RepeatUntil"));
        // An interval without a RepeatUntil date, or a RepeatUntil date without a known interval,
        // leaves repeat false. Both fields still keep whatever parsed.
        event.repeat = event.repeatInterval != null && event.repeatUntil != null;
        return event;
    }

    private static SignalCalendarRepeatInterval parseRepeatInterval(String name)
    {
        if (Strings.isNullOrEmpty(name))
            return null;
        for (SignalCalendarRepeatInterval interval : SignalCalendarRepeatInterval.values())
        {
            // The match ignores case, so the parameter's capitalization does not matter; an
            // unknown name gives null, the same as a missing one.
            if (interval.name().equalsIgnoreCase(name))
                return interval;
        }
        return null;
    }
}
