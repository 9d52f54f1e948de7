/*
 * Declares what the presentation signals feature offers the rest of the app. It covers the
 * presentations on air now, and following one of them while reading its seen and active signals.
 * It also covers stored-revision lookups by id and lowest acceptable revision, a flag for whether
 * the user has seen presentations, and listener registration for the available and followed
 * presentations.
 */
package com.solvolio.commonlogos.signals;

import java.util.List;

/**
 * Finds on-air presentations, follows one of them and keeps its signals, and remembers past
 * presentations.
 */
public interface PresentationsManager
{
    void start();

    List<OnAirPresentationInfo> getAvailablePresentations();

    List<PresentationInfo> getGroupPresentationsHistory(String groupName, long groupId);

    PresentationInfo getPresentationAtClosestRevision(String id, int minimumRevision);

    String getOnAirIdForPresentationAtClosestRevision(String id, int minimumRevision);

    List<Signal> getPresentationSignalsAtClosestRevision(String id, int minimumRevision);

    OnAirPresentationInfo getFollowedPresentation();

    List<Signal> getSeenSignals();

    List<Signal> getActiveSignals();

    void startFollowingPresentation(OnAirPresentationInfo presentation);

    void stopFollowingPresentation();

    boolean hasUserSeenPresentations();

    void setUserSeenPresentations();

    void addAvailablePresentationsListener(AvailablePresentationsListener listener);

    void removeAvailablePresentationsListener(AvailablePresentationsListener listener);

    void addFollowedPresentationListener(FollowedPresentationListener listener);

    void removeFollowedPresentationListener(FollowedPresentationListener listener);
}
