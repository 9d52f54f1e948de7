/*
 * Runs one background pass that requests downloads and sync-driven removals against the library
 * catalog. When download checks are on, it queues the preferred Bible, the product's auto-download
 * list, catalog entries with a newer version, and synced items still to download. Each goes
 * through startDownloadingIfRemote, which re-reads the entry and queues it only if it is remote or
 * updatable and also downloadable. When uninstall checks are on, each local or downloading entry
 * missing from the synced download list is handled in one of three ways: embedded entries are
 * re-registered, local ones are uninstalled, and in-progress ones are cancelled. The Runnable
 * given to the constructor runs in onPostExecute after the pass.
 */
package com.solvolio.commonlogos;

import android.database.Cursor;
import android.util.Log;

import com.lansavio.account.OurAccountManager;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.resourcedownload.ResourceDownloadManager;
import com.solvolio.digitallibrary.DownloadReason;
import com.solvolio.digitallibrary.DownloadState;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.JavaResourceInfoUtility;
import com.solvolio.digitallibrary.LibraryCatalog;
import com.solvolio.digitallibrary.LibraryCatalogSearchOperation;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.digitallibrary.ResourceSyncManager;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.util.EnumSet;
import java.util.List;

/**
 * Automatically downloads the preferred bible, configured auto-download resources and synced items,
 * checks library for resources with updates, and uninstalls resources no longer synced.
 */
class AutoDownloadResourcesTask extends OurAsyncTask<Void, Void, Void> {
    /**
     * When false, every download request is skipped, but the synced-item list is still read
     * because the uninstall pass compares against it.
     */
    private final boolean m_checkDownloads;
    private final boolean m_checkUninstalls;
    /**
     * Called in onPostExecute without a null check, so a null value would throw there.
     */
    private final Runnable m_onPostExecute;
    private final ResourceDownloadManager m_resourceDownloadManager;

    public AutoDownloadResourcesTask(boolean checkDownloads, boolean checkUninstalls, Runnable onPostExecute) {
        m_checkDownloads = checkDownloads;
        m_checkUninstalls = checkUninstalls;
        m_onPostExecute = onPostExecute;
        // Taken once at construction and used both to start downloads and to cancel downloads that
        // sync no longer wants.
        m_resourceDownloadManager = ResourceDownloadManager.getInstance();
    }

    @Override
    protected Void doInBackground(Void... params) {
        final ProductConfiguration productConfiguration = CommonLogosServices.getProductConfiguration();
        if (m_checkDownloads) {
            if (productConfiguration.shouldAutoDownloadPreferredBible()) {
                Log.v("AutoDownloadResourcesTask", "shouldAutoDownloadPreferredBible() is true");
                String preferredBible = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).getPreferredBibleResourceId();
                if (preferredBible == null) {
                    Log.v("AutoDownloadResourcesTask", "getLastSyncPreferredBible() is null");
                } else {
                    Log.v("AutoDownloadResourcesTask", "Will download preferred bible if remote: " + preferredBible);
                    // Passing true makes startDownloading record the Bible through
                    // createForManuallyDownloadedResource before its download is queued.
                    startDownloadingIfRemote(preferredBible, true);
                }
            } else {
                Log.v("AutoDownloadResourcesTask", "shouldAutoDownloadPreferredBible() is false");
            }

            List<String> autoDownloadResources = productConfiguration.getAutoDownloadResources();
            if (autoDownloadResources.isEmpty()) {
                Log.v("AutoDownloadResourcesTask", "m_productConfiguration.getAutoDownloadResources() is empty");
            } else {
                for (String resourceId : autoDownloadResources) {
                    Log.v("AutoDownloadResourcesTask", "Auto-download requested if remote for " + resourceId);
                    startDownloadingIfRemote(resourceId, true);
                }
            }

            // Updates pass false, so unlike the preferred Bible and the configured list they never
            // create a sync item.
            List<String> newVersionResources = getLocalResourcesWithUpdates();
            if (newVersionResources.isEmpty()) {
                Log.v("AutoDownloadResourcesTask", "AutoDownloadResourcesTask no local resources with update");
            } else {
                for (String resourceId : newVersionResources) {
                    Log.v("AutoDownloadResourcesTask", "Update remote resource requested for " + resourceId);
                    startDownloadingIfRemote(resourceId, false);
                }
            }
        }

        // Read outside the download branch because the uninstall pass below treats it as the list
        // of entries to keep.
        final List<String> resourcesToDownload = ResourceSyncManager.getInstance().getSyncedItemsToDownload();
        LibraryCatalog library = CommonLogosServices.getLibraryCatalog();

        if (m_checkDownloads) {
            if (resourcesToDownload.isEmpty()) {
                Log.v("AutoDownloadResourcesTask", "resourceManager.getSyncedItemsToDownload() is empty");
            } else {
                for (String id : resourcesToDownload) {
                    Log.v("AutoDownloadResourcesTask", "Sync download requested if remote for " + id);
                    startDownloadingIfRemote(id, false);
                }
            }
        }

        if (m_checkUninstalls) {
            // Only the id and download state are loaded, which is all the loop below reads.
            List<IResourceInfo> currentlyLocalOrDownloadingResources =
                library.getResourceInfos(
                    DownloadState.getLocalOrDownloadingSet(),
                    false,
                    null,
                    null,
                    new ResourceFieldSet(
                        ResourceField.RESOURCE_ID,
                        ResourceField.DOWNLOAD_STATE
                    )
            );

            if (currentlyLocalOrDownloadingResources.isEmpty()) {
                Log.v("AutoDownloadResourcesTask", "currentlyLocalOrDownloadingResources is empty");
            } else {
                for (IResourceInfo resourceInfo : currentlyLocalOrDownloadingResources) {
                    // Anything local or downloading that the synced list does not contain is a
                    // removal candidate; List.contains makes this a linear scan per entry.
                    if (!resourcesToDownload.contains(resourceInfo.getResourceId())) {
                        boolean isEmbeddedResource = false;
                        // Embedded resources from the product configuration are never removed
                        // here; a match stops the scan early and the entry is re-registered with
                        // the sync manager instead.
                        for (ProductConfiguration.EmbeddedResourceInfo embeddedResource : productConfiguration.getEmbeddedResources()) {
                            if (embeddedResource.getResourceId().equals(resourceInfo.getResourceId())) {
                                isEmbeddedResource = true;
                                break;
                            }
                        }
                        if (isEmbeddedResource) {
                            Log.v("AutoDownloadResourcesTask", "Overwriting sync uninstall request for embedded resource " + resourceInfo.getResourceId());
                            ResourceSyncManager.getInstance().createForManuallyDownloadedResource(resourceInfo.getResourceId());
                        } else if (resourceInfo.getDownloadState() == DownloadState.LOCAL ||
                            resourceInfo.getDownloadState() == DownloadState.NEW_VERSION_AVAILABLE)
                        {
                            Log.v("AutoDownloadResourcesTask", "Sync uninstall requested for local resource " + resourceInfo.getResourceId());
                            // NEW_VERSION_AVAILABLE is handled like LOCAL, so an installed copy
                            // with a pending update is uninstalled rather than cancelled.
                            library.tryUninstallResource(resourceInfo.getResourceId());
                        } else {
                            Log.v("AutoDownloadResourcesTask", "Sync uninstall requested for downloading resource " + resourceInfo.getResourceId());
                            // Any other state from the local-or-downloading set is treated as an
                            // in-progress download and cancelled.
                            m_resourceDownloadManager.startCancelDownloadingResource(resourceInfo.getResourceId());
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The manager uses this callback to clear its running-task reference and re-evaluate
        // pending work.
        m_onPostExecute.run();
    }

    /**
     * This overload allows one metadata refresh and retry when the entry is not downloadable.
     */
    private void startDownloadingIfRemote(String resourceId, boolean updateSyncItem) {
        startDownloadingIfRemote(resourceId, updateSyncItem, true);
    }

    /**
     * Acts only on REMOTE or NEW_VERSION_AVAILABLE entries. If isDownloadable rejects the entry
     * and the account is authenticated, the resource and license metadata are refreshed and the
     * method calls itself with the last flag false, so there is at most one retry. Example: a
     * REMOTE entry is rejected, the refresh succeeds, and the second call finds it downloadable
     * and starts it; if it is still rejected, the second call only logs.
     */
    private void startDownloadingIfRemote(String resourceId, boolean updateSyncItem, boolean updateMetadataIfNotDownloadable) {
        LibraryCatalog library = CommonLogosServices.getLibraryCatalog();
        ResourceInfo resourceInfo = library.getResourceInfo(resourceId, new ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.DOWNLOAD_STATE,
            ResourceField.SUPPORTED_PLATFORMS
        ));
        if (resourceInfo == null) {
            Log.v("AutoDownloadResourcesTask", "Auto-download requested resource not in library: " + resourceId);
        } else if (resourceInfo.getDownloadState() != DownloadState.REMOTE && resourceInfo.getDownloadState() != DownloadState.NEW_VERSION_AVAILABLE) {
            Log.v("AutoDownloadResourcesTask", "Auto-download requested resource not remote: " + resourceId + ", " + resourceInfo.getDownloadState());
        } else if (JavaResourceInfoUtility.isDownloadable(resourceInfo)) {
            startDownloading(resourceInfo.getResourceId(), updateSyncItem);
        } else {
            Log.v("AutoDownloadResourcesTask", "Auto-download requested resource not downloadable: " + resourceId);
            if (updateMetadataIfNotDownloadable && OurAccountManager.getInstance().isAuthenticated()) {
                Log.v("AutoDownloadResourcesTask", "Auto-download manually updating metadata: " + resourceId);
                if (library.manuallyUpdateResourceAndLicense(resourceId, getWorkState())) {
                    Log.v("AutoDownloadResourcesTask", "Auto-download manual metadata update succeeded, re-trying auto-download: " + resourceId);
                    startDownloadingIfRemote(resourceId, updateSyncItem, false);
                } else {
                    Log.v("AutoDownloadResourcesTask", "Auto-download manual metadata update failed " + resourceId);
                }
            }
        }
    }

    /**
     * With updateSyncItem set, the resource is recorded as a manually downloaded sync item before
     * the download is queued with DownloadReason.AUTO.
     */
    private void startDownloading(final String resourceId, boolean updateSyncItem) {
        Log.v("AutoDownloadResourcesTask", "Auto-download calling startDownloadingResource() for resource: " + resourceId + ", updateSyncItem: " + updateSyncItem);
        if (updateSyncItem) {
            ResourceSyncManager.getInstance().createForManuallyDownloadedResource(resourceId);
        }
        m_resourceDownloadManager.startDownloadingResource(resourceId, DownloadReason.AUTO);
    }

    /**
     * Lists the ids of downloadable catalog entries in NEW_VERSION_AVAILABLE, reading only the id
     * column. With no matches it returns an empty list.
     */
    private List<String> getLocalResourcesWithUpdates() {
        LibraryCatalogSearchOperation searchOperation = new LibraryCatalogSearchOperation.Builder()
            .setDownloadStates(EnumSet.of(DownloadState.NEW_VERSION_AVAILABLE))
            .setDownloadableOnly(true)
            .setFields(ResourceFieldSet.RESOURCE_ID)
            .build();

        // try-with-resources closes the cursor even if converting a record throws.
        try (Cursor resultCursor = CommonLogosServices.getLibraryCatalog().getRecords(searchOperation)) {
            // Sized to the row count because each row adds exactly one id.
            List<String> newVersionResources = Lists.newArrayListWithCapacity(resultCursor.getCount());
            while (resultCursor.moveToNext()) {
                IResourceInfo resourceInfo = LibraryCatalog.createResourceInfoFromRecord(resultCursor, ResourceFieldSet.RESOURCE_ID);
                newVersionResources.add(resourceInfo.getResourceId());
            }
            return newVersionResources;
        }
    }
}
