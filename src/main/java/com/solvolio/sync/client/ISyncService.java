package com.solvolio.sync.client;

import com.solvolio.sync.SyncItem;
import com.solvolio.sync.SyncLatestItemsResult;
import com.solvolio.sync.SyncLatestItemsSettings;
import com.solvolio.sync.SyncMilestones;
import com.solvolio.sync.SyncSubmitItemsSettings;
import com.solvolio.sync.SyncSubmitResult;
import com.solvolio.utility.IWorkState;
import com.solvolio.utility.WorkState;

public interface ISyncService 
{
    /**
     * Gets the id of the server this service talks to.
     */
    String getServerId();
    
    /**
     * Connects to the sync service
     * @throws SyncClientException 
     */
    void connect(WorkState workState) throws SyncClientException;
    
    
    /**
     * Disconnects from the sync service
     */
    void disconnect(WorkState workState);
    
    
    /**
     * Gets the latest items.
     * 
     * @param sinceMilestones
     * @param settings
     * @param workState
     * @throws SyncClientException
     */
    SyncLatestItemsResult<? extends SyncItem> getLatestItems(SyncMilestones sinceMilestones, SyncLatestItemsSettings settings, IWorkState workState) throws SyncClientException;
    
    
    /**
     * Submits items to the sync service.
     * 
     * @param localItemsToUpload
     * @param submitItemsSettings
     * @param workState
     * @throws SyncClientException
     */
    SyncSubmitResult<? extends SyncItem> submitItems(Iterable<SyncItem> localItemsToUpload, SyncSubmitItemsSettings submitItemsSettings, WorkState workState) throws SyncClientException;
}
