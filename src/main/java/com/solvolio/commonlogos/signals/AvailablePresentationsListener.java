/*
 * Callback contract for changes to the available presentations list; implementations that touch
 * views must move to the main thread themselves.
 */
package com.solvolio.commonlogos.signals;

import java.util.List;

/**
 * Told when the list of on-air presentations changes; may be called off the main thread.
 */
public interface AvailablePresentationsListener
{
    void onAvailablePresentationsChanged(List<OnAirPresentationInfo> presentations);
}
