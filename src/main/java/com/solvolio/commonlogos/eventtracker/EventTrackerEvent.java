/*
 * Lists the app events a tracker can report, such as startup and registration.
 */
package com.solvolio.commonlogos.eventtracker;

public enum EventTrackerEvent
{
    Startup,
    Register
}
