package com.solvolio.sync.client;

/**
 * Settings for configuring our sync client.
 */
//TODO: Change to enum
public class SyncClientSettings
{
    /**
     * Delay in milliseconds from when a data change is noticed until it is
     * uploaded to the server.
     */
    public final long syncUploadDelay;

    /**
     * Zero or less is passed unchanged as the batch tracker's item cap.
     */
    public final int maxItemsPerSubmit;
    public final UserEventManager userEventManager;
    public final String userEventName;

    /**
     * Initializes a new instance of the SyncClientSettings class with given
     * settings.
     *
     * @param syncUploadDelay Delay in milliseconds from when a data change is
     *                        noticed until it is uploaded to the server.
     * @param maxItemsPerSubmit Maximum number of items per bulk upload.
     */
    public SyncClientSettings(long syncUploadDelay, int maxItemsPerSubmit, UserEventManager eventManager, String userEventname)
    {
        this.syncUploadDelay = syncUploadDelay;
        this.maxItemsPerSubmit = maxItemsPerSubmit;
        this.userEventManager = eventManager;
        this.userEventName = userEventname;
    }

    /**
     * Initializes a new instance of the SyncClientSettings class with default
     * settings.
     */
    public SyncClientSettings(UserEventManager eventManager, String userEventName)
    {
        // Defaults use the sync manager's upload delay and the SyncClient item cap.
        this(SyncManager.DEFAULT_SYNC_UPLOAD_DELAY, SyncClient.MAX_ITEMS_PER_SUBMIT, eventManager, userEventName);
    }
}
