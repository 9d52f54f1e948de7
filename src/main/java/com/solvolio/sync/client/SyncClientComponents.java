package com.solvolio.sync.client;

/**
 * Use this class to wrap two dependencies that are required.
 */
public class SyncClientComponents
{
    /**
     * Both references are non-null after construction, as the constructor enforces.
     */
    private final ISyncClientRepository m_syncClientRepository;
    private final ISyncService m_syncService;

    /**
     * Initializes a new instance of {@link SyncClientComponents}.
     * @param syncClientRepository The repository to use. May not be null.
     * @param syncService The service to use. May not be null.
     */
    public SyncClientComponents(ISyncClientRepository syncClientRepository, ISyncService syncService)
    {
        // Fails at construction rather than at first use.
        if (syncClientRepository == null) throw new IllegalArgumentException("syncClientRepository may not be null"); //$NON-NLS-1$
        if (syncService == null) throw new IllegalArgumentException("syncService may not be null"); //$NON-NLS-1$

        m_syncClientRepository = syncClientRepository;
        m_syncService = syncService;
    }

    /**
     * Gets the sync client repository to use.
     * @return An {@link com.solvolio.sync.client.ISyncClientRepository}. Will never be null.
     */
    public ISyncClientRepository getSyncClientRepository()
    {
        return m_syncClientRepository;
    }

    /**
     * Gets the sync service to use.
     * @return An {@link com.solvolio.sync.client.ISyncService}. Will never be null.
     */
    public ISyncService getSyncService()
    {
        return m_syncService;
    }
}
