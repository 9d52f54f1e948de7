/*
 * Callback notified with the new state of the sync manager.
 */
package com.solvolio.sync.client;

public interface StateChangedListener
{
    public void stateChanged(SyncManagerState state);
}
