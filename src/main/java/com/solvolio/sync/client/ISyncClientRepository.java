package com.solvolio.sync.client;

import com.solvolio.sync.SyncItem;
import com.solvolio.sync.SyncMilestone;
import com.solvolio.sync.SyncMilestones;
import com.solvolio.sync.SyncPermission;
import com.solvolio.sync.SyncSubmitResult;
import com.solvolio.utility.WorkState;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Local storage a sync client reads from and writes into during a sync.
 */
public interface ISyncClientRepository 
{	  
    interface ItemModifiedCallback
    {
    	/**
    	 * Called when an item is modified
    	 */
    	public void onItemModified(); 
    }
    	
    /**
     * Gets the database name
     */
    public String getDatabaseName();

    
    /**
     * Gets the user readable name  
     */
    public String getUserReadableName();
    
    
    /**
     * Gets the client Id
     */
    public String getClientId();
    
    
    /**
     * Gets the revision last seen from the server
     */
    public String getServerRevision();
    
    
    /**
     * Sets the last seen revision from the server
     * 
     * @param item
     */
    public void setServerRevision(String item);
    
    
    /**
     * Sets the last seen server id
     * 
     * @param item
     */
    public void setServerId(String item);
    
    
    /**
     * Gets the server's Id
     */
    public String getServerId();   
    
    
    /**
     * Gets the name of the sync item 
     */
    public String getSyncItemName();
    
    
    /**
     * Gets the milestone
     */
    public SyncMilestones getLastKnownMilestones();
    
    
    /**
     * Gets the set of item Ids that have a particular state
     * 
     * @param state
     */
    public Collection<String> getItemIdsWithState(SyncClientItemState state);
    
    
    /**
     * Gets a single SyncClientItemState.  
     * 
     * @param itemId
     */
    public SyncClientItemState getItemState(String itemId);
    
    
    /**
     * Gets the count for a particular state
     * 
     * @param state
     */
    public int countSyncItemState(SyncClientItemState state);
    
    
    /**
     * Determines if patching is supported.
     */
    public boolean supportsPatching();
    
    
    /**
     * Sets the on item modified callback
     * 
     * @param callback
     */
    public void setOnItemModified(ItemModifiedCallback callback);
    
    
    /**
     * Reads the local item with the specified item Id
     * 
     * @param itemId
     */
    public SyncItem getSyncItem(String itemId);
    
    
    /**
     * Gathers all local items that have been modified
     */
    public Collection<SyncItem> gatherModifiedItems(EnumSet<SyncOptions> syncOptions, WorkState workState);
    
    
    /**
     * Prepares the synchronization process 
     * 
     */
    public void beginSync();
    
    
    /**
     * Ends the synchronization process.
     * 
     */
    public void endSync();
    
    
    /**
     * Gets the ids of items already synced.
     */
    public Collection<String> getSyncedItemIds();
    
    
    /**
     * Removes the given ids from the set of items waiting for download.
     */
    public void deleteItemsNeedingDownload(Iterable<String> namespaceIds);
    
    /**
     * Gets the ids of items that still have to be downloaded, using the given options.
     */
    public Collection<String> getItemsNeedingDownload(EnumSet<SyncOptions> syncOptions);
    
    
    /**
     * Stores items received from the server and records the new milestone. Outcomes are added to
     * syncResult.
     */
    public void integrateLatestItems(
            Iterable<? extends SyncItem> items, 
            SyncMilestone newMilestone,
            SyncClientSyncResult syncResult,
            WorkState workState);
    
    
    /**
     * Applies the permissions received from the server and records the new milestone.
     */
    public void integrateLatestPermissions(
            Iterable<SyncPermission> allowedNamespaceItems, 
            SyncMilestone newMilestone,
            SyncClientSyncResult syncResult,
            WorkState workState);
    
    
    /**
     * Integrates the result of submitting local items.
     * 
     * @param localItem
     * @param syncResult
     * @param workState
     */
    public void integrateSubmitResult(
            SyncSubmitResult<? extends SyncItem> localItem,
            SyncClientSyncResult syncResult,
            WorkState workState);
    
    
    /**
     * Repairs the local state of the item with this id.
     */
    public void repairSyncItem(String itemId);
    
    
    /**
     * Counts the number of items that have errors
     */
    public void countErrors(SyncClientSyncResult syncResult);
}
