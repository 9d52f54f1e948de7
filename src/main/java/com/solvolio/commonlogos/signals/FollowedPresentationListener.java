/*
 * Callbacks for following a presentation; each one names the presentation it concerns.
 * onSignalsChanged carries the full signal list together with the seen and active lists, while
 * onActiveSignalsChanged carries only the seen and active lists.
 */
package com.solvolio.commonlogos.signals;

import java.util.List;

/**
 * Told about the followed presentation and its signals; may be called off the main thread.
 */
public interface FollowedPresentationListener
{
    void onStartedFollowingPresentation(OnAirPresentationInfo presentation);

    void onStoppedFollowingPresentation(OnAirPresentationInfo presentation);

    void onActiveSignalsChanged(OnAirPresentationInfo presentation, List<Signal> seenSignals, List<Signal> activeSignals);

    void onSignalsChanged(OnAirPresentationInfo presentation, List<Signal> signals, List<Signal> seenSignals, List<Signal> activeSignals);
}
