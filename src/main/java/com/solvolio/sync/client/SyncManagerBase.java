/*
 * Base for sync managers: declares the state and sync operations subclasses provide and keeps the
 * list of state-change listeners. Listeners are notified synchronously, on whichever thread calls
 * raiseStateChanged.
 */
package com.solvolio.sync.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SyncManagerBase
{
    /**
     * Static, so one lock is shared by every instance; notifying one manager's listeners blocks
     * registration on all others.
     */
    private static final Object s_mutex = new Object();

    ///////////////////////////////////////////////////////////////////////////
    // Members

    private List<StateChangedListener> m_stateChangedListeners = new CopyOnWriteArrayList<StateChangedListener>();

    ///////////////////////////////////////////////////////////////////////////
    // Methods

    public abstract SyncManagerState getState();

    public abstract List<SyncClientState> getSyncClientStates();

    public abstract void syncNow();
    public abstract boolean syncNowSynchronous(List<String> permanentToolsetIds);

    public void addOnStateChangedListener(StateChangedListener listener)
    {
        synchronized (s_mutex)
        {
            m_stateChangedListeners.add(listener);
        }
    }
    public void removeOnStateChangedListener(StateChangedListener listener)
    {
        synchronized (s_mutex)
        {
            m_stateChangedListeners.remove(listener);
        }
    }
    /**
     * Listeners run while s_mutex is held, so a slow listener delays every manager's notifications
     * and registrations.
     */
    public void raiseStateChanged(SyncManagerState state)
    {
        synchronized (s_mutex)
        {
            for (StateChangedListener l : m_stateChangedListeners)
            {
                l.stateChanged(state);
            }
        }
    }
}
