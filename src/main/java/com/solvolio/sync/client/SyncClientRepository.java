package com.solvolio.sync.client;

import com.google.common.collect.Collections2;
import com.solvolio.sync.SyncItem;
import com.solvolio.sync.SyncMilestone;
import com.solvolio.sync.SyncMilestones;
import com.solvolio.sync.SyncPermission;
import com.solvolio.sync.SyncSubmitResult;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.WorkState;

import java.util.Collection;
import java.util.EnumSet;

/**
 * A SyncClientRepository allows us to interact with the sync data store.
 *
 * @param <TSyncItem> Type of item that will be stored in the repository
 */
public abstract class SyncClientRepository<TSyncItem extends SyncItem> implements ISyncClientRepository
{
    /**
     * @return An identifier for the local sync client itself.
     */
    @Override
    public final String getClientId()
    {
        // Public entry points are final and delegate to the matching Core method, which subclasses
        // implement.
        return getClientIdCore();
    }

    /**
     * Gets an identifier for the remote sync service.
     */
    @Override
    public abstract String getServerId();

    /**
     * Marks the start of a sync process.
     */
    @Override
    public final void beginSync()
    {
        beginSyncCore();
    }

    /**
     * Gathers the items that have been changed and need to be uploaded.
     *
     * @param syncOptions Flag of options used for this pass of gathering data.
     * @param workState An optional {@link com.solvolio.utility.IWorkState} object to monitor the progress of
     *                         this operation and handle cancellation.
     * @return Returns a collection of {@link com.solvolio.sync.SyncItem}s that haven't yet been uploaded to the service.
     */
    @Override
    public final Collection<SyncItem> gatherModifiedItems(
        EnumSet<SyncOptions> syncOptions,
        WorkState workState)
    {
        // Returns a live view over the subclass collection, not a copy. Changes to the source show
        // through, and size() reflects the source.
        return Collections2.transform(
            gatherModifiedItemsCore(syncOptions, workState),
            new OurFunction<TSyncItem, SyncItem>()
            {
                @Override
                public SyncItem apply(TSyncItem input)
                {
                    return input;
                }
            });
    }

    /**
     * Integrate the result of a submit into the repository.
     *
     * @param result A {@link com.solvolio.sync.SyncSubmitResult}
     *               object that contains the result of an attempted submit with the sync service.
     * @param syncResult A {@link SyncClientSyncResult} object that contains the aggregated result of a
     *                   submit with the sync service.
     * @param workState An optional {@link com.solvolio.utility.IWorkState} object to monitor the progress of
     *                         this operation and handle cancellation.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void integrateSubmitResult(
        SyncSubmitResult<? extends SyncItem> result,
        SyncClientSyncResult syncResult,
        WorkState workState)
    {
        // Unchecked cast. The service must return results of this repository's item type, or a
        // ClassCastException appears later in the Core method.
        integrateSubmitResultCore((SyncSubmitResult<TSyncItem>)result, syncResult, workState);
    }

    /**
     * Gets the last known milestones. Must be the same milestones from the same
     * sync service that created them.
     *
     * @return A {@link com.solvolio.sync.SyncMilestones} indicating the most recently
     *         seen set of milestones from the sync service.
     */
    @Override
    public final SyncMilestones getLastKnownMilestones()
    {
        return getLastKnownMilestonesCore();
    }

    /**
     * Integrate the set of permissions downloaded from the sync service into the local repository.
     *
     * @param permissions One or more {@link com.solvolio.sync.SyncPermission}s that we received from downloading
     *                    permissions from the sync service.
     * @param permissionMilestone The new local {@link com.solvolio.sync.SyncMilestone} for
     *                            permissions.
     * @param syncResult A {@link SyncClientSyncResult} object that contains the aggregated result of a
     *                   submit with the sync service.
     * @param workState An optional {@link com.solvolio.utility.IWorkState} object to monitor the progress of
     *                         this operation and handle cancellation.
     */
    @Override
    public final void integrateLatestPermissions(
        Iterable<SyncPermission> permissions,
        SyncMilestone permissionMilestone,
        SyncClientSyncResult syncResult,
        WorkState workState)
    {
        integrateLatestPermissionsCore(permissions, permissionMilestone, syncResult, workState);
    }

    /**
     * Integrate the set items data downloaded from the sync service into the local repository.
     *
     * @param syncItems One or more {@link SyncItem}s that we received from downloading content from the sync service.
     * @param itemMilestone The new local {@link com.solvolio.sync.SyncMilestone} for items.
     * @param syncResult A {@link SyncClientSyncResult} object that contains the aggregated result of a
     *                   submit with the sync service.
     * @param workState An optional {@link com.solvolio.utility.IWorkState} object to monitor the progress of
     *                         this operation and handle cancellation.
     */
    @Override
    public final void integrateLatestItems(
        Iterable<? extends SyncItem> syncItems,
        SyncMilestone itemMilestone,
        SyncClientSyncResult syncResult,
        WorkState workState)
    {
        integrateLatestItemsCore(syncItems, itemMilestone, syncResult, workState);
    }

    /**
     * Get a collection of ids for items that are marked as needing a download
     * in a particular revision.
     *
     * @param syncOptions Flag of options used for this pass of gathering data.
     * @return An collection of ids.
     */
    @Override
    public final Collection<String> getItemsNeedingDownload(EnumSet<SyncOptions> syncOptions)
    {
        return getItemsNeedingDownloadCore(syncOptions);
    }

    /**
     * Deletes the given items from the list of items needing download.
     *
     * @param ids Identifiers for the items we want to delete.
     */
    @Override
    public final void deleteItemsNeedingDownload(Iterable<String> ids)
    {
        deleteItemsNeedingDownloadCore(ids);
    }

    /**
     * Marks the end of a sync process.
     */
    @Override
    public final void endSync()
    {
        endSyncCore();
    }

    /**
     * Returns collection of ids, who had been synced, or pending to sync
     * 
     * @return Collection of ids who had been synced
     */
    @Override
    public final Collection<String> getSyncedItemIds()
    {
        return getSyncedItemIdsCore();
    }

    /**
     * Returns the sync item with the given id
     * 
     * @param id of sync item
     * @return the corresponding sync item
     */
    @Override
    public final SyncItem getSyncItem(String id)
    {
        // The cast widens TSyncItem to SyncItem and cannot fail.
        return (SyncItem)getSyncItemCore(id);
    }

    @Override
    public final void repairSyncItem(String id)
    {
        repairSyncItemCore(id);
    }

    /**
     * Returns true if this implementation supports patching of data.
     * @return true if patching is supported
     */
    @Override
    public final boolean supportsPatching()
    {
        return supportsPatchingCore();
    }

    /**
     * Counts all items with errors
     * @param syncResult the result that receives the counts
     */
    @Override
    public final void countErrors(SyncClientSyncResult syncResult)
    {
        countErrorsCore(syncResult);
    }

    /**
     * Get all items in the repository with given state
     *
     * @param state State to be filtered by
     * @return Collection of item ids, in the given state, in the repository
     */
    @Override
    public abstract Collection<String> getItemIdsWithState(SyncClientItemState state);

    /**
     * Count all items in the repository with given state
     *
     * @param state State to be filtered by
     * @return Number of items in the repository
     */
    @Override
    public final int countSyncItemState(SyncClientItemState state)
    {
        return countSyncItemStateCore(state);
    }

    /**
     * Get the state of a sync item, if it exists. Otherwise null.
     * Null is documented for places where information about items stored in separate keyspaces
     * may not be known (e.g. a type that contains a reference to another item)
     *
     * @param itemId The id for an item inside the repository
     * @return The {@link SyncClientItemState} for the given item or null
     */
    @Override
    public abstract SyncClientItemState getItemState(String itemId);

    @Override
    public void setOnItemModified(ItemModifiedCallback itemModifiedCallback)
    {
        // Only one callback is held; setting a new one replaces the old, and null unsubscribes.
        m_itemModifiedCallback = itemModifiedCallback;
    }

    @Override
    public String getServerRevision()
    {
        return getServerRevisionCore();
    }

    @Override
    public void setServerRevision(String eventRevision)
    {
        setServerRevisionCore(eventRevision);
    }

    /**
     * A callback holder for a client's interest in SyncItemModified events.
     */
    private ItemModifiedCallback m_itemModifiedCallback;

    /**
     * Raise the ItemModified callback if it is subscribed.
     */
    protected void raiseItemModified()
    {
        // Copied to a local first, so a concurrent unsubscribe cannot cause a null call between
        // the check and the call.
        ItemModifiedCallback itemModifiedCallback = m_itemModifiedCallback;
        if(itemModifiedCallback != null)
            itemModifiedCallback.onItemModified();
    }

    /**
     * Sets the sync state of an item.
     * @param itemId The id for an item inside the repository
     * @param state The new state of the item
     */
    protected abstract void setItemState(String itemId, SyncClientItemState state);

    //Each method have a one to one implementation of Core methods as abstract methods
    protected abstract String getClientIdCore();
    protected abstract void beginSyncCore();
    protected abstract Collection<TSyncItem> gatherModifiedItemsCore(EnumSet<SyncOptions> syncOptions, WorkState workState);
    protected abstract void integrateSubmitResultCore(SyncSubmitResult<TSyncItem> result, SyncClientSyncResult syncResult, WorkState workState);
    protected abstract SyncMilestones getLastKnownMilestonesCore();
    protected abstract void integrateLatestPermissionsCore(Iterable<SyncPermission> permissions, SyncMilestone permissionMilestone, SyncClientSyncResult syncResult, WorkState workState);
    protected abstract void integrateLatestItemsCore(Iterable<? extends SyncItem> syncItems, SyncMilestone itemMilestone, SyncClientSyncResult syncResult, WorkState workState);
    protected abstract Collection<String> getItemsNeedingDownloadCore(EnumSet<SyncOptions> syncOptions);
    protected abstract void deleteItemsNeedingDownloadCore(Iterable<String> ids);
    protected abstract void endSyncCore();
    protected abstract Collection<String> getSyncedItemIdsCore();
    protected abstract TSyncItem getSyncItemCore(String id);
    protected abstract void repairSyncItemCore(String id);
    protected abstract boolean supportsPatchingCore();
    protected abstract void countErrorsCore(SyncClientSyncResult syncResult);
    protected abstract int countSyncItemStateCore(SyncClientItemState state);
    protected abstract String getServerRevisionCore();
    protected abstract void setServerRevisionCore(String eventRevision);
    @Override
    public abstract void setServerId(String serverId);
}
