/*
 * Reports tracked app events as AdWords conversions. The map given at construction decides which
 * events are reported and with which conversion settings. trackEvent looks the event up and
 * forwards that entry's fields to AdWordsConversionReporter.
 */
package com.solvolio.commonlogos.eventtracker;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.common.collect.ImmutableMap;

public class GoogleConversionEventTracker implements IEventTracker
{
    private final ImmutableMap<EventTrackerEvent, GoogleConversionEvent> m_events;

    public GoogleConversionEventTracker(ImmutableMap<EventTrackerEvent, GoogleConversionEvent> events)
    {
        m_events = events;
    }

    public ImmutableMap<EventTrackerEvent, GoogleConversionEvent> getEvents()
    {
        return m_events;
    }

    @Override
    public void trackEvent(Context context, EventTrackerEvent event)
    {
        GoogleConversionEvent conversionEvent = m_events.get(event);
        // Events with no map entry are ignored, so the map alone controls what gets reported.
        if (conversionEvent == null)
            return;

        AdWordsConversionReporter.reportWithConversionId(context,
                conversionEvent.getConversionId(),
                conversionEvent.getLabel(),
                conversionEvent.getValue(),
                conversionEvent.isRepeatable());
    }
}
