/*
 * Common contract for sending an app event to a tracking service.
 */
package com.solvolio.commonlogos.eventtracker;

import android.content.Context;

public interface IEventTracker
{
    public void trackEvent(Context activityContext, EventTrackerEvent event);
}
