package com.solvolio.sync.client;

/**
 * Represents the sync state for a sync client at a particular moment in time.
 */
public class SyncClientState
{
    /**
     * Snapshot of one client's name and whether its sync failed.
     */
    private final String m_name;
    private final boolean m_isFailedClient;

    public SyncClientState(String name, boolean isFailedClient)
    {
        m_name = name;
        m_isFailedClient = isFailedClient;
    }

    public String getName()
    {
        return m_name;
    }

    public boolean isFailedClient()
    {
        return m_isFailedClient;
    }
}
