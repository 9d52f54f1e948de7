/*
 * The repeat frequencies a calendar event signal can carry.
 */
package com.solvolio.commonlogos.signals;

public enum SignalCalendarRepeatInterval
{
    EveryDay,
    EveryWeek,
    EveryTwoWeeks,
    EveryMonth,
    EveryYear
}
