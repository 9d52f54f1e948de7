package com.solvolio.sync;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Keeps the listeners that are notified when a sync is requested.
 */
public final class SyncRequestedListenerManager 
{
    private static final String TAG = "SyncRequestedListenerManager";
    
    private static final boolean LOG_DEBUG = false;
    
    public interface SyncRequestedListener
    {
        /**
         * this is called when a sync is requested
         * @param sender - the object requesting the sync
         */
        public void syncRequested(Object sender);
    }
 

    /**
     * A hash set, so adding the same listener twice registers it once; it is not synchronized.
     */
    private Set<SyncRequestedListener> m_listeners = Sets.newHashSet();
    
    /**
     * Adds a listener.
     * 
     * @param listener
     */
    public void addListener(SyncRequestedListener listener)
    {
        m_listeners.add(listener);
    }

    
    /**
     * Removes a listener
     * 
     * @param listener
     */
    public void removeListener(SyncRequestedListener listener)
    {
        m_listeners.remove(listener);
    }
    
   
    /**
     * Notifies all listeners that a sync was requested. 
     */
    public void notifySyncRequested(Object source)
    {        
        // notify all listeners
        for(SyncRequestedListener listener : m_listeners)
        {
            listener.syncRequested(source);
        }
    }
    
 
}
