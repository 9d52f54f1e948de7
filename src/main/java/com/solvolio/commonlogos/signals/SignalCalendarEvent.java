/*
 * A mutable data holder for a calendar event, with start and end dates, text fields, an all-day
 * flag and repeat settings.
 */
package com.solvolio.commonlogos.signals;

import java.util.Date;

public final class SignalCalendarEvent
{
    public Date start;
    public Date end;
    public String title;
    public String location;
    public String description;
    public boolean allDay;
    public boolean repeat;
    public Date repeatUntil;
    public SignalCalendarRepeatInterval repeatInterval;
}
