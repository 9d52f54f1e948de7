package com.solvolio.commonlogos;

import android.view.MotionEvent;

/**
 * Provides protocol that can be used by a receiver (e.g. flip view) to notify about various state
 * changes related to a side panel.
 */
public interface SidePanelStateChangeListener {

    /**
     * Side panel was opened, shown or closed, hidden.
     */
    public void onStateChanged(int whichSide);

    /**
     * Side panel is about to open, show or to close, hide.
     */
    public void onStateChanging(int whichSide, boolean isOpening);

    /**
     * Notifies that the event's position is not within any SidePanel thus the event can be handled
     * by someone else. Return value signals whether this event has been handled.
     */
    public boolean onTap(MotionEvent event);
}
