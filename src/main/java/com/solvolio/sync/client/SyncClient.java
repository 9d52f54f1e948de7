package com.solvolio.sync.client;

import android.util.Log;

import com.lansavio.account.OurAccountManager;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.solvolio.sync.SyncItem;
import com.solvolio.sync.SyncLatestItemsResult;
import com.solvolio.sync.SyncLatestItemsSettings;
import com.solvolio.sync.SyncMilestone;
import com.solvolio.sync.SyncMilestones;
import com.solvolio.sync.SyncPermission;
import com.solvolio.sync.SyncSubmitItemsSettings;
import com.solvolio.sync.SyncSubmitResult;
import com.solvolio.sync.SyncUtility;
import com.solvolio.utility.BatchTracker;
import com.solvolio.utility.IWorkState;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.OurPredicate;
import com.solvolio.utility.WorkState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

/**
 * Coordinates syncing between a local repository and a sync service.
 */
public final class SyncClient
{
    /**
     * Log tag shared by every message this class writes.
     */
    private static final String TAG = "SyncClient (Java)";

    /**
     * Default item cap per submit, used by the default SyncClientSettings constructor.
     */
    static final int MAX_ITEMS_PER_SUBMIT = 100;
    /**
     * Byte cap per submit batch, measured as the length of each item's JSON in the platform
     * default charset.
     */
    static final int MAX_BYTES_PER_SUBMIT = 250000;
    /**
     * Upper bound on upload passes; once reached the loop stops uploading and moves on to the
     * download phase.
     */
    static final int MAX_UPLOAD_LOOP_COUNT = 10;

    private static final boolean LOG_DEBUG = false;

    /**
     * Forwards repository change notifications to the registered upload listener, passing the
     * configured delay so changes made in the meantime join one upload.
     */
    private final ISyncClientRepository.ItemModifiedCallback m_repoItemModifiedListener =
        new ISyncClientRepository.ItemModifiedCallback()
    {
        @Override
        public void onItemModified()
        {
            Log.i(TAG, "Item modified, raising syncUploadRequest.");
            // Only reachable after setSyncRequest registered a non-null listener, because that is
            // the only place this callback is handed to the repository.
            m_syncRequested.syncUploadRequested(SyncClient.this, m_syncUploadDelay);
        }
    };

    private OnSyncUploadListener m_syncRequested;
    private long m_syncUploadDelay;

    /**
     * Stays zero when no settings were passed, and that zero is what the batch tracker receives as
     * its item cap.
     */
    private int m_maxItemsPerSubmit;

    /** Flag indicating that the repository supports patching */
    private boolean m_canPatch;

    private ISyncClientRepository m_repository;
    private ISyncService m_service;
    private UserEventManager m_userEventManager;
    private String m_userEventName;

    /** Flag indicating whether or not we are currently syncing. */
    private volatile boolean m_isSyncing;
    
    /**
     * Milestones of items this client uploaded successfully, each keyed to the revision the server
     * assigned. They are pruned once the downloaded item milestone passes them and are kept across
     * sync calls.
     */
    private List<SyncMilestone> m_uploadedItemMilestones = new ArrayList<SyncMilestone>(); //$NON-NLS-1$

    /**
     * Initializes a new instance of the {@link SyncClient} class.
     *
     * @param repository an {@link ISyncClientRepository} for holding
     *                   synchronization data for this client.
     * @param service an {@link ISyncService} to help us sync our data.
     * @param settings {@link SyncClientSettings} for configuring this sync client.
     */
    public SyncClient(ISyncClientRepository repository, ISyncService service, SyncClientSettings settings)
    {
        m_repository = repository;
        m_service = service;
        // Read once here, so later changes in the repository's patch support are not seen by this
        // client.
        m_canPatch = repository.supportsPatching();

        // With null settings the delay, item cap and user event fields keep their defaults of zero
        // or null.
        if(settings != null) {
            m_syncUploadDelay = settings.syncUploadDelay;
            m_maxItemsPerSubmit = settings.maxItemsPerSubmit;
            
            m_userEventManager = settings.userEventManager;
            m_userEventName = settings.userEventName;
        }
    }
    
    /**
     * @return human readable name for a client
     */
    public String getUserReadableName()
    {
        return m_repository.getUserReadableName();
    }
    
    /**
     * Returns original database name
     * @return database name
     */
    public String getDatabaseName()
    {
        return m_repository.getDatabaseName();
    }
    
    /**
     * @return The time to wait from first detected changes before performing a sync upload. Other changes in the meantime will be part of the same sync upload.
     */
    public long getSyncUploadDelay()
    {
        return m_syncUploadDelay;
    }

    /**
     * Set the (optional) callback so that the SyncClient will notify the launcher
     * when some some of the data in the SyncClient has changed and needs to be uploaded.
     * This behavior requires more explicit coordination with the launching process,
     * but it allows more flexibility in initiating a sync process without checking all SyncClient's
     * for changes.
     * @param syncRequested A callback method to raise when there is data to be transmitted. 
     * If null the listener is removed.
     */
    public void setSyncRequest(OnSyncUploadListener syncRequested)
    {
        // Registering a second non-null listener throws; pass null first to replace it.
        if(syncRequested != null)
        {
            //the client is already registered for callbacks
            if(m_syncRequested != null)
                throw new IllegalStateException("SyncRequest callback already registered."); //$NON-NLS-1$
            
            m_repository.setOnItemModified(m_repoItemModifiedListener);
        } else
        {
            m_repository.setOnItemModified(null);
        }
        
        // Assigned after the repository hook is set, so an illegal second registration leaves the
        // current listener in place.
        m_syncRequested = syncRequested;
    }

    /**
     * Syncs the repository and service.
     * @param syncOptions Parameter to specify options for this sync.
     * @param workState A {@link com.solvolio.utility.WorkState} object to monitor the progress of
     *                         this operation and handle cancellation.
     * @return Returns a {@link com.solvolio.sync.client.SyncClientSyncResult} object detailing
     *         the errors from this sync.
     * @throws com.solvolio.sync.client.SyncClientException
     */
    public SyncClientSyncResult sync(
        EnumSet<SyncOptions> syncOptions,
        WorkState workState) throws SyncClientException
    {
        // This check and the flag set below are not atomic, so two threads can both pass it. The
        // flag only guards against re-entry on one thread.
        if (m_isSyncing)
        {
            throw new UnsupportedOperationException("SyncClient is already syncing."); //$NON-NLS-1$
        }

        // Determine id values where needed
        m_service.connect(workState);
        // Runs before beginSync and outside the try block, so a failure here skips endSync and
        // disconnect.
        m_repository.setServerId(m_service.getServerId());

        SyncClientSyncResult syncResult = new SyncClientSyncResult();

        // Each beginSync is paired with the endSync in the finally block.
        m_repository.beginSync();
        m_isSyncing = true;
        
        try
        {
            // count # of errors per item and this count will be used by SkipPastErrors option
            if(syncOptions.contains(SyncOptions.SkipPastErrors))
                m_repository.countErrors(syncResult);

            // Decide on support for patching.
            // Caution: Server must support patching! If we can support patching
            // but the server can't, we will submit a patch to the server and 
            // patching will fail. 
            boolean canPatchSync = m_canPatch;
            if (canPatchSync)
            {
                SyncMilestones milestones = m_repository.getLastKnownMilestones();
                SyncMilestone itemMilestone = milestones == null ? null : milestones.getItemMilestone();

                // Without a prior item revision there is nothing to patch against, so the download
                // asks for full items.
                if (itemMilestone == null ||itemMilestone.getRevisionNumber() == 0)
                {
                    canPatchSync = false;
                }
            }
            
            // allow repeated upload attempts; this gives us a chance to retry
            // possible error-items in an attempt to un-stall the upload process
            // TODO Remove the multiple attempts and refactor this method
            int uploadPasses = 0;

            boolean sendItemsToServer;
            boolean uploadOccurred = false;
            // Working copy of the options, so that adding SkipPastErrors on retries never changes
            // the caller's set.
            EnumSet<SyncOptions> syncOptionsClone = syncOptions.clone();
            do
            {
                sendItemsToServer = false;

                // From the second pass on, items that already failed are left out of the gather.
                if (uploadPasses == 1)
                {
                    // If it turns out that we already know the server has errors for this upload, why
                    // even try again? Come back later and reupload, in case it happens to work. This
                    // also prevents the threat of items perennially failing and preventing them from
                    // successfully downloading.
                    syncOptionsClone.add(SyncOptions.SkipPastErrors);
                }
                
                //Impersonation is read only, so send an empty collection
                Collection<SyncItem> itemsToUpload = !OurAccountManager.getInstance().isImpersonator() ? 
                        m_repository.gatherModifiedItems(syncOptionsClone, workState) : Lists.<SyncItem>newArrayList();

                // Cancelling before the first submit returns an empty result; the finally block
                // still ends the sync.
                if (workState.isCancelled())
                    return syncResult;

                // An empty gather leaves sendItemsToServer false, which ends the upload loop after
                // this pass.
                if (itemsToUpload.size() != 0)
                {
                    uploadOccurred = true;

                    // Create a BatchTracker to ensure that we do not exceed the server-specified
                    // maximum number of items per group, or the maximum number of bytes per group.
                    BatchTracker<SyncItem> batchTracker = new BatchTracker<SyncItem>(
                        m_maxItemsPerSubmit,
                        MAX_BYTES_PER_SUBMIT,
                        
                        new BatchTracker.BatchTrackerImpl<SyncItem>()
                        {
                            @Override
                            public Collection<SyncItem> createBatch()
                            {
                                return Lists.newArrayList();   
                            }

                            @Override
                            public Collection<Collection<SyncItem>> createBatches()
                            {
                                return Lists.newArrayList();
                            }
        
                            @Override
                            public int getSize(SyncItem item)
                            {
                                String json = JsonUtility.toJson(item);
        
                                // Uses the platform default charset, so byte counts can differ
                                // from the encoding the service sends.
                                return json.getBytes().length;
                            }
                        });
                    
                    // Uses the repository's patch support, not canPatchSync, so uploads may be
                    // patches even when the download was forced to full items.
                    SyncSubmitItemsSettings submitItemsSettings = new SyncSubmitItemsSettings(m_canPatch);

                    boolean foundConflict = false;

                    for (Collection<SyncItem> batchOfItemsToUpload : batchTracker.batch(itemsToUpload))
                    {
                        // Now that we have our items grouped, actually upload them.
                        SyncSubmitResult<? extends SyncItem> submitResult = m_service.submitItems(batchOfItemsToUpload, submitItemsSettings, workState);
    
                        // Apply results to the database.
                        m_repository.integrateSubmitResult(submitResult, syncResult, workState);
                        
                        //add new revision marker to nether milestones 
                        if(!Iterables.isEmpty(submitResult.getSuccessfulItemIds()))
                            Iterables.addAll(m_uploadedItemMilestones, Iterables.transform(submitResult.getSuccessfulItemIds(), 
                                SyncUtility.transformItemIdsToMilestones(submitResult.getNewRevisionNumber())));

                        // Counted after integration so the log and the completeness check reflect
                        // the server's answer for this batch.
                        int successes = Iterables.size(submitResult.getSuccessfulItemIds());
                        int conflicts = Iterables.size(submitResult.getSyncConflicts());
                        int errors = Iterables.size(submitResult.getSyncErrors());

                        Log.i(TAG, "Integrated " + successes + " successes, " + conflicts + " conflicts, and " + errors + " errors.");
    
                        // Don't continue with multiple submits if we've been canceled.
                        if (workState.isCancelled())
                            return syncResult;
    
                        // If we see any conflicts in any of the updates, we'll have to upload again.
                        // Note: At some point we might want to analyze all conflicts and upload again
                        // if we think we might resolve them successfully.
                        int totalProcessed = successes + conflicts + errors;
                        
                        //if total number of processed items is not equal to # of items in batch, need to sync again.
                        if(totalProcessed != batchOfItemsToUpload.size())
                        {
                            // Any shortfall, for example 98 of 100 processed, schedules another
                            // pass so the missing items are gathered again.
                            Log.w(TAG, "Server processed " + totalProcessed + " of " + batchOfItemsToUpload.size() + " items; uploading again.");
                            foundConflict = true;
                        }
                        else if (!foundConflict && conflicts != 0)
                        {
                            // If we found any conflict, set it to true, but keep iterating through all batches
                            // to make sure all successes are properly counted
                            Log.i(TAG, "Server processed one or more conflicts; uploading again.");
                            // Stays set for the remaining batches; the loop does not stop early,
                            // so later successes are still integrated.
                            foundConflict = true;
                        }
                    }

                    // If we found a conflict, try to sync again. 
                    sendItemsToServer = foundConflict;
                }
            }
            // This handles the case when the server contains bad items. After a set number
            // of retries, we'll just download the server items and stop trying to send new items.
            while (sendItemsToServer && (++uploadPasses != MAX_UPLOAD_LOOP_COUNT));

            // Equality here means the pass limit stopped the loop while items were still failing
            // or conflicting.
            if (uploadPasses == MAX_UPLOAD_LOOP_COUNT)
            {
                // TODO: let the user know which items are failing
                Log.w(TAG, "Uploaded items " + uploadPasses + " times.");
            }

            // Download phase (uses last known milestones)
            // we download if there were updates || we explicitly wanted to download
            // note: if SkipPastErrors option is set, then we can potentially have >0 items pending download
            if(m_uploadedItemMilestones.size() != 0 || !syncOptions.contains(SyncOptions.DownloadNotRequired))
            {
                // This was populated in the upload block above. (Note that even if a new download is needed
                // by another action, the listed items will still be set correctly and still not need a download.)
                Collection<String> itemIdsNeedingDownload = new ArrayList<String>(m_repository.getItemsNeedingDownload(syncOptions));
                
                //determines if the client should download from server after handling user event, by default check event before download
                //record revision anyway
                boolean recordUserEventRevision = false;
                // Stays null unless a user event manager and name are configured.
                String eventRevision = null;
                
                // Setup to track potential single-item download.
                HashSet<String> itemIdsDownloadedWithThisSync = new HashSet<String>();

                // When cancelled, the download phase is skipped, but a null revision is never
                // recorded because the record flag stays false.
                if(!workState.isCancelled())
                {
                	//if an event hasn't been set yet then don't check..
                    if(m_userEventManager != null && m_userEventName != null && m_userEventName.length() != 0)
                    {
                        // The stored revision is compared with the event's revision to see whether
                        // the event was already handled.
                        String storedRevision = m_repository.getServerRevision();
                        eventRevision = m_userEventManager.eventRevision(m_userEventName);

                        //if the server revision equals the event, then don't download and don't report update
                        if(!(storedRevision != null && storedRevision.equals(eventRevision)) 
                             && !(storedRevision == null && eventRevision == null) || uploadOccurred || !m_uploadedItemMilestones.isEmpty() || !itemIdsNeedingDownload.isEmpty())
                        {
                            //if the revision is not null... client should handle event
                            if(eventRevision != null && eventRevision.length() != 0)
                            {
                                Log.v(TAG, "Handling new user event for " + m_userEventName + " (revision: " + eventRevision + ")");
                                recordUserEventRevision = true;
                            }
                        }
                        else
                        {
                            //event was already handled, return
                            Log.v(TAG, "User event has not changed for " + m_userEventName + " since last check, download skipped");
                            // Returns before the download loop when the event revision is
                            // unchanged and there were no uploads, no uploaded milestones and
                            // nothing waiting for download.
                            return syncResult;
                        }
                    }
                    
                    // Starting point for the delta query. Each later pass moves it forward to the
                    // milestones integrated by the previous pass.
                    SyncMilestones mergedMilestone = m_repository.getLastKnownMilestones();

                    while (!workState.isCancelled())
                    {
                        Iterable<String> uploadedItemIds = Iterables.transform(m_uploadedItemMilestones, SyncUtility.transformMilestoneToId());
                        // Null tells the service there are no specific ids to request.
                        SyncLatestItemsSettings settings = new SyncLatestItemsSettings(itemIdsNeedingDownload.size() == 0 ? null : itemIdsNeedingDownload, 
                            uploadedItemIds, canPatchSync);

                        SyncLatestItemsResult<? extends SyncItem> downloadResult =
                            m_service.getLatestItems(mergedMilestone, settings, workState);

                        Iterable<SyncPermission> allPermissions = downloadResult.getPermissions();
                        Iterable<? extends SyncItem> allItems = downloadResult.getItems();

                        if (workState.isCancelled())
                            break;

                        // Permissions are integrated before items, with a cancellation check after
                        // each step so a partial pass stops between writes.
                        m_repository.integrateLatestPermissions(
                            allPermissions, 
                            downloadResult.getPermissionMilestone(),
                            syncResult,
                            workState);

                        if (workState.isCancelled())
                            break;

                        m_repository.integrateLatestItems(
                            allItems, 
                            downloadResult.getItemMilestone(),
                            syncResult,
                            workState);

                        if (workState.isCancelled())
                            break;

                        // This is how we track which items got downloaded.
                        if (itemIdsNeedingDownload.size() != 0)
                        {
                            // Records requested ids that came back, so they are dropped from the
                            // remaining list even if the repository still lists them.
                            for(SyncItem so: allItems)
                                if(itemIdsNeedingDownload.contains(so.getId()))
                                    itemIdsDownloadedWithThisSync.add(so.getId());
                        }

                        if (workState.isCancelled())
                            break;

                        // Final alias so the anonymous predicate can read the set.
                        final HashSet<String> setRemovingDownloadedItems = itemIdsDownloadedWithThisSync;
                        // Collections2.filter returns a live view over the repository's
                        // collection, so it is re-read on every access.
                        Collection<String> remainingItemIds = Collections2.filter(m_repository.getItemsNeedingDownload(syncOptions),
                            new OurPredicate<String>()
                            {
                                @Override
                                public boolean apply(String input)
                                {
                                    return !setRemovingDownloadedItems.contains(input);
                                }
                            }); 

                        SyncMilestones currentMilestones = m_repository.getLastKnownMilestones();

                        if(currentMilestones == null)
                        {
                            // Falls back to an empty milestone set when the repository has none
                            // yet.
                            currentMilestones = new SyncMilestones();
                        }
                        Log.i(TAG, "New last known milestones: " + currentMilestones);

                        //filter item milestones if needed
                        if (m_uploadedItemMilestones.size() != 0)
                        {
                            final SyncMilestone itemMillestone = currentMilestones.getItemMilestone();
                            
                            final Iterable<SyncMilestone> filteredMilestones =
                            Iterables.filter(m_uploadedItemMilestones, new OurPredicate<SyncMilestone>(){

                                @Override
                                public boolean apply(SyncMilestone milesotone)
                                {
                                    // Keeps only uploads whose milestone is still ahead of the
                                    // downloaded item milestone. Older ones are already reflected
                                    // locally.
                                    return itemMillestone.compareTo(milesotone) < 0;
                                }
                                
                            });
                            
                            m_uploadedItemMilestones = Lists.newArrayList(filteredMilestones);
                        }
                        
                        // Only loop if we had some results from the last milestone search, since they suggest
                        // we might be missing some data. Additionally, don't continue to loop if we got no new
                        // milestones from the server back.
                        if ((Iterables.isEmpty(allPermissions) && Iterables.isEmpty(allItems))
                            || mergedMilestone != null && currentMilestones.getItemMilestone().equals(mergedMilestone.getItemMilestone())
                            && currentMilestones.getPermissionMilestone().equals(mergedMilestone.getPermissionMilestone())
                            && Iterables.elementsEqual(remainingItemIds, itemIdsNeedingDownload))
                            break;

                        // The next pass asks only for ids still missing.
                        itemIdsNeedingDownload = remainingItemIds;

                        // After the first query, we are looking for the deltas from the last milestones
                        mergedMilestone = currentMilestones;
                    }
                }
                
                if(recordUserEventRevision)
                {
                    // Recorded only after the download loop, so a sync that throws before this
                    // point handles the same event again next time.
                    m_repository.setServerRevision(eventRevision);
                }
            }

            return syncResult;
        }
        finally
        {
            // Runs on every exit, including the early returns above, so the repository and service
            // are always closed and the flag is cleared.
            m_repository.endSync();            
            m_service.disconnect(workState);
            m_isSyncing = false;
        }
    }

    /**
     * Method to detect mismatches between the client and the server and optionally
     * force them to sync. This is primarily useful for the sync component of the tests and
     * potentially for applications that have a streamlined sync process and are willing to keep
     * data sizes sufficiently
     * 
     * @param workState To indicate progress and cancellation 
     * @param behavior Indicates the behavior to apply when a mismatch is detected. 
     * @param mismatchReporter Callback to report on mismatched items.
     * @return true if there was a discrepancy, otherwise false.
     * @throws SyncClientException
     */
    public boolean detectMismatches(
        IWorkState workState, 
        SyncMismatchBehavior behavior, 
        ISyncMismatchReporter mismatchReporter) throws SyncClientException
    {
        // Every behavior other than Repair only reports.
        boolean shouldRepair = behavior == SyncMismatchBehavior.Repair; 
        boolean hadMismatches = false;
        
        //collect what we have locally
        HashSet<String> localItemIds = new HashSet<String>(m_repository.getSyncedItemIds());
        
        
        //get current server state
        // A milestone set with no item milestone asks for the server's items from the start.
        SyncMilestones milestones = new SyncMilestones();
        milestones.setItemMilestone(null);
        while(!workState.isCancelled())
        {
            SyncLatestItemsResult<? extends SyncItem> downloadResult =  m_service.getLatestItems(milestones, null, workState);
            
            // The loop stops only when a request returns no items or the work is cancelled.
            // Each request continues from the item milestone of the previous answer.
            if(Lists.newArrayList(downloadResult.getItems()).isEmpty())
            {
                break;
            }
            else if(workState.isCancelled())
            {
                //bug out if we've been cancelled
                break;
            }

            for(SyncItem item : downloadResult.getItems())
                localItemIds.remove(item.getId());
            milestones.setItemMilestone(downloadResult.getItemMilestone());
        }

        // Every locally synced id the server did not return is reported as a mismatch.
        for(String id : localItemIds)
        {
            if(shouldRepair)
            {
                m_repository.repairSyncItem(id);
            }
            
            //synchronously report the mismatched item
            mismatchReporter.onMismatch(m_repository.getSyncItem(id).toString(), null);
            
            hadMismatches = true;
        }
        
        return hadMismatches;
    }

    @Override
    public String toString()
    {
        return "Repository = (" + m_repository + "), " + "Service = (" + m_service + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
