package com.solvolio.commonlogos.tracking;

/**
 * Contract for recording the initial view at startup and a restored-state flag, and for reporting
 * whether a timer is running.
 */
public interface StartupTracker
{
    void setInitialView(String initialView);
    String getInitialView();

    void setRestoredState(boolean restoredState);
    boolean getRestoredState();

    boolean getIsTimerRunning();
}
