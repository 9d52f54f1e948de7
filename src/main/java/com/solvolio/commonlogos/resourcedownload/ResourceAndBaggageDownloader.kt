/*
 * Tracks user-started downloads and removals of library resources and their baggage files, keeping
 * one ResourceAndBaggage entry per resource id in a concurrent map. The public calls run on a
 * background thread: they create or update an entry's status and start the work. Progress and
 * completion come back through the resource progress receiver and the baggage state listener. Each
 * of these is handled in a coroutine that reads the entry's status to choose the next step. A full
 * download fetches the resource first, then its baggage at most two files at a time until all of
 * it is local, then drops the entry and notifies listeners. The receiver and baggage listener are
 * attached only while at least one IDownloadListener is registered.
 */
package com.solvolio.commonlogos.resourcedownload

import android.util.Log
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.JavaResourceInfoUtility
import com.solvolio.digitallibrary.ResourceBaggageInfo
import com.solvolio.digitallibrary.ResourceBaggageManager
import com.solvolio.digitallibrary.ResourceBaggageManager.FileDownloadState
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.digitallibrary.ResourceSyncManager
import com.solvolio.digitallibrary.SyncedResourceDownloadUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ThreadUtility
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch

/**
 * A singleton whose launch and defaultErrorHandler come from CoroutineScopeBase, so every callback
 * handler below runs in that scope rather than on the caller's thread.
 */
object ResourceAndBaggageDownloader : CoroutineScopeBase() {
    private val TAG = ResourceAndBaggageDownloader::class.java.simpleName
    /**
     * Fields read by the catalog lookups in hasBaggage, isDownloadAllowed, isRemovable and the
     * remote checks; getBaggageInfo asks for ResourceFieldSet.ALL_FIELDS instead.
     */
    private val RESOURCE_FIELDS: ResourceFieldSet = ResourceFieldSet(
        ResourceField.RESOURCE_ID,
        ResourceField.VERSION,
        ResourceField.TITLE,
        ResourceField.ABBREVIATED_TITLE,
        ResourceField.TYPE,
        ResourceField.USER_TAGS,
        ResourceField.AUTHORS,
        ResourceField.DOWNLOAD_STATE,
        ResourceField.TRAITS,

        ResourceField.CUSTOM_TITLE,
        ResourceField.CUSTOM_ABBREVIATED_TITLE,
        ResourceField.SUPPORTED_PLATFORMS,
    )

    private val baggageManager = ResourceBaggageManager.getInstance()
    /**
     * Keyed by resource id. Most flows end by removing the entry, and isPerformingOn treats an
     * entry left with status NONE as idle.
     */
    private val downloadMap = ConcurrentHashMap<String, ResourceAndBaggage>()
    /**
     * Feeds resourceDownloadProgressReceiver; it is started with the first registered listener and
     * stopped with the last.
     */
    private val downloadProgressManager = DownloadProgressManager()
    /**
     * Notification loops iterate over copies of this list, and registerProgressListener refuses
     * duplicates.
     */
    private val listeners = ArrayList<IDownloadListener>()

    /**
     * Handles only the resource file's own progress and completion. Ids with no entry in
     * downloadMap are ignored, so downloads started elsewhere pass through untouched.
     */
    private val resourceDownloadProgressReceiver = object: IResourceDownloadProgressReceiver {
        override fun update(resourceId: String, progress: Float) {
            launch(defaultErrorHandler) {
                downloadMap[resourceId]?.let {
                    // Stored even when not reported, so a later updateProgress from a baggage
                    // callback includes the latest resource fraction.
                    it.resourceDownloadProgress = progress

                    // Possible for baggage to be downloading with resource hasn't finished
                    // downloading
                    val status = it.status
                    if (status != ResourceAndBaggage.DownloadState.DOWNLOADING_BAGGAGE_ITEM) {
                        updateProgress(resourceId)
                    }
                }
            }
        }

        // The resource phase of a full download ends here and the baggage phase begins.
        override fun onComplete(resourceId: String, success: Boolean) {
            launch(defaultErrorHandler) {
                downloadMap[resourceId]?.let {
                    Log.d(TAG, "Resource download complete: $resourceId")

                    // Only an entry still in DOWNLOADING_RESOURCE moves on. A cancelled download
                    // has already been removed by completeDownload, and a single-item download
                    // keeps DOWNLOADING_BAGGAGE_ITEM, so neither starts all baggage.
                    if (it.isDownloadingResource()) {
                        if (success) {
                            // If there is no baggage, or all of it is local,
                            // startDownloadingAllBaggage completes the download at once.
                            startDownloadingAllBaggage(resourceId)
                        } else {
                            // A failure is reported like a cancellation: listeners get true, and
                            // the resource is uninstalled if all of its baggage is remote.
                            completeDownload(resourceId, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Adapter that passes every baggage state change to handleBaggageDownloadState; it is added
     * and removed together with the progress receiver.
     */
    private val baggageDownloadListener =
        ResourceBaggageManager.ResourceBaggageDownloadStateListener { baggageName, state, resourceIdList ->
        handleBaggageDownloadState(baggageName, state, resourceIdList)
    }

    /**
     * When the resource itself is still downloading, this ends at once. Otherwise it only asks the
     * baggage manager to cancel or undownload, and the entry ends later in
     * updateOnDownloadStateChange as the baggage reports REMOTE. Creating a missing entry opens
     * the resource to read its baggage.
     */
    fun cancelAndRemoveDownload(resourceId: String, keepDownloads: Boolean = false) {
        ThreadUtility.verifyThreadIsInBackground()
        if (downloadMap[resourceId] == null) {
            downloadMap[resourceId] = ResourceAndBaggage(getBaggageInfo(resourceId))
        }
        downloadMap[resourceId]?.let {
            // Read before the status is overwritten below, because isDownloadingResource checks
            // the status.
            val downloadingResource = it.isDownloadingResource()
            it.status = ResourceAndBaggage.DownloadState.CANCELLING_ALL_BAGGAGE_AND_RESOURCE

            if (downloadingResource) {
                Log.d(TAG, "Cancel resource: $resourceId")
                ResourceSyncManager.getInstance().deleteForManuallyDownloadedResource(resourceId)
                ResourceDownloadManager.getInstance().startCancelDownloadingResource(resourceId)
                // Removes the entry before any later onComplete arrives, so that callback finds
                // nothing and does nothing.
                completeDownload(resourceId, true)
            } else {
                // isAllRemote is true for an empty baggage list, so a resource without baggage
                // takes the else branch.
                if (!it.isAllRemote()) {
                    it.baggageList.forEach { baggageInfo ->
                        if (baggageInfo.downloadState == ResourceBaggageManager.FileDownloadState.DOWNLOADING) {
                            Log.d(TAG, "Cancelling baggage: ${baggageInfo.name}")
                            baggageManager.cancelDownload(baggageInfo.name)
                        }
                    }

                    // With keepDownloads the status stays CANCELLING_ALL_BAGGAGE_AND_RESOURCE,
                    // ending once no baggage is downloading. Otherwise
                    // REMOVING_ALL_BAGGAGE_AND_RESOURCE ends once every item is remote.
                    if (!keepDownloads) {
                        it.status = ResourceAndBaggage.DownloadState.REMOVING_ALL_BAGGAGE_AND_RESOURCE
                        it.baggageList.forEach { baggageInfo ->
                            if (baggageInfo.downloadState == ResourceBaggageManager.FileDownloadState.LOCAL) {
                                Log.d(TAG, "Removing baggage: ${baggageInfo.name}")
                                baggageManager.undownloadBaggage(baggageInfo.name)
                            }
                        }
                    }
                } else {
                    // Nothing to cancel or undownload. Completing as removed uninstalls the
                    // resource through removeResource.
                    completeDownload(resourceId, true)
                }
            }
        }
    }

    /**
     * Starts only the resource download; the baggage follows from onComplete. A repeat call during
     * either phase of a full download does nothing. An entry in any other status, such as a
     * single-item download, is switched to a full download.
     */
    fun download(resourceId: String) {
        ThreadUtility.verifyThreadIsInBackground()
        if (downloadMap[resourceId] == null) {
            downloadMap[resourceId] = ResourceAndBaggage(getBaggageInfo(resourceId))
        }

        downloadMap[resourceId]?.let { resourceAndBaggage ->
            if (!resourceAndBaggage.isPerformingDownloadAll()) {
                Log.d(TAG, "Download resource: $resourceId")

                resourceAndBaggage.status = ResourceAndBaggage.DownloadState.DOWNLOADING_RESOURCE
                SyncedResourceDownloadUtility.startUserDownload(resourceId)
            }
        }
    }

    /**
     * When no entry exists, this also starts a user download of the resource itself. The status
     * stays DOWNLOADING_BAGGAGE_ITEM, so the resource's onComplete does not go on to fetch all the
     * baggage.
     */
    fun downloadBaggageItem(resourceId: String, name: String) {
        ThreadUtility.verifyThreadIsInBackground()

        if (downloadMap[resourceId] == null) {
            downloadMap[resourceId] = ResourceAndBaggage(getBaggageInfo(resourceId))
            downloadMap[resourceId]?.status = ResourceAndBaggage.DownloadState.DOWNLOADING_BAGGAGE_ITEM

            Log.d(TAG, "Download resource: $resourceId")
            SyncedResourceDownloadUtility.startUserDownload(resourceId)
        }

        // Overwrites any existing status, including that of a full download in progress.
        downloadMap[resourceId]?.status = ResourceAndBaggage.DownloadState.DOWNLOADING_BAGGAGE_ITEM

        // An unknown name leaves only the status change behind.
        downloadMap[resourceId]?.baggageList?.find { it.name == name }?.let { baggageInfo ->
            Log.d(TAG, "Downloading " + baggageInfo.name)
            baggageManager.downloadBaggage(baggageInfo.name, baggageInfo.title)
        }
    }

    /**
     * Entries that are idle, cancelling or removing are excluded. Iterating a ConcurrentHashMap
     * while callbacks change it does not throw.
     */
    fun getActiveDownloadResourceIds(): Set<String> {
        return downloadMap.filter { entry ->
            entry.value.isPerformingDownloadAll() ||
                    entry.value.isPerformingDownloadBaggageItem()
        }.map { entry ->
            entry.key
        }.toSet()
    }

    /**
     * An untracked id gets a temporary entry that is not stored, so each call opens the resource
     * again. Only REMOTE items count; items still downloading are excluded.
     */
    fun getBaggageDownloadSize(resourceId: String): Long {
        ThreadUtility.verifyThreadIsInBackground()

        val resourceAndBaggage = downloadMap[resourceId] ?: ResourceAndBaggage(getBaggageInfo(resourceId))
        return resourceAndBaggage.getBaggageRemoteByteCount()
    }

    /**
     * The LinkedHashMap keeps the input order. A repeated id keeps one key and is looked up again.
     */
    fun getBaggageInfos(resourceIds: List<String>): LinkedHashMap<String, List<ResourceBaggageInfo>> {
        ThreadUtility.verifyThreadIsInBackground()

        val map = LinkedHashMap<String, List<ResourceBaggageInfo>>()

        for (resourceId in resourceIds) {
            map[resourceId] = getBaggageInfo(resourceId)
        }

        return map
    }

    /**
     * Tracked ids use live baggage states; others are read fresh. For example, resources with 1 of
     * 3 items local (100 of 300 bytes) and 2 of 2 local (50 of 50 bytes) give 3 local, 5 total,
     * 150 and 350 bytes.
     */
    fun getDownloadInfo(resourceIds: List<String>): DownloadInfo {
        ThreadUtility.verifyThreadIsInBackground()

        var downloading = false
        var local = 0
        var total = 0
        var byteLocalCount = 0L
        var byteTotalCount = 0L

        resourceIds.forEach { resourceId ->
            val resourceAndBaggage = downloadMap[resourceId] ?: ResourceAndBaggage(getBaggageInfo(resourceId))
            // True if any resource has a full or single-item download, or any baggage item in
            // DOWNLOADING even without a tracked status.
            downloading = downloading || resourceAndBaggage.isPerformingDownloadAll() || resourceAndBaggage.isPerformingDownloadBaggageItem() || resourceAndBaggage.isAnyBaggageDownloading()
            local += resourceAndBaggage.getBaggageLocalCount()
            total += resourceAndBaggage.baggageList.size
            byteLocalCount += resourceAndBaggage.getBaggageLocalByteCount()
            byteTotalCount += resourceAndBaggage.totalBaggageByteCount
        }

        return DownloadInfo(
            isDownloading = downloading,
            numBaggageLocal = local,
            numBaggage = total,
            fileSizeLocal = byteLocalCount,
            fileSizeTotal = byteTotalCount,
                 )
    }

    /**
     * Returns the last value stored by updateProgress, or 0 for untracked ids; removeResource
     * resets it to 0.
     */
    fun getDownloadProgress(resourceId: String): Float {
        return downloadMap[resourceId]?.totalDownloadProgress ?: 0f
    }

    /**
     * Decides from catalog fields alone, without opening the resource or listing its baggage.
     */
    fun hasBaggage(resourceId: String): Boolean {
        val resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)
        return IResourceInfoUtility.couldHaveExternalBaggage(resourceInfo)
    }

    /**
     * Requires a downloadable resource and, if it could have external baggage, media caching
     * enabled. Missing catalog info gives false.
     */
    fun isDownloadAllowed(resourceId: String): Boolean {
        val resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)

        resourceInfo?.let { resource ->
            val couldHaveExternalBaggage: Boolean = IResourceInfoUtility.couldHaveExternalBaggage(resource)

            val isMediaCachingEnabled: Boolean = IResourceInfoUtility.isMediaCachingEnabled(resource)

            return JavaResourceInfoUtility.isDownloadable(resource) &&
                    (!couldHaveExternalBaggage || (couldHaveExternalBaggage && isMediaCachingEnabled))
        }

        return false
    }

    /**
     * Only full downloads count; single-item downloads and removals give false.
     */
    fun isDownloadInProgress(resourceId: String): Boolean {
        val resourceAndBaggage = downloadMap[resourceId]
        return resourceAndBaggage?.isPerformingDownloadAll() ?: false
    }

    /**
     * A present entry with status NONE is what single-item operations leave behind when some
     * baggage is still in other states.
     */
    fun isPerformingOn(resourceId: String): Boolean {
        return downloadMap.containsKey(resourceId) &&
                downloadMap[resourceId]?.status != ResourceAndBaggage.DownloadState.NONE
    }

    /**
     * Only a local resource that is not embedded can be removed; missing catalog info gives false.
     */
    fun isRemovable(resourceId: String): Boolean {
        val resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)

        resourceInfo?.let { resource ->
            return resource.downloadState.isLocal && !LogosServices.getLibraryCatalog().isEmbeddedResource(resource.resourceId)
        }

        return false
    }

    fun isRemovalInProgress(resourceId: String): Boolean {
        val resourceAndBaggage = downloadMap[resourceId]
        return resourceAndBaggage?.isPerformingRemoveAll() ?: false
    }

    /**
     * Looks only at the resource's own state, not its baggage.
     */
    fun isResourceRemote(resourceId: String): Boolean {
        val resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)
        resourceInfo?.let {
            return it.downloadState == DownloadState.REMOTE
        }

        return false
    }

    /**
     * Missing catalog info gives false even if baggage exists; otherwise the resource is opened to
     * check its baggage.
     */
    fun isResourceOrBaggageRemote(resourceId: String): Boolean {
        ThreadUtility.verifyThreadIsInBackground()

        val resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)
        resourceInfo?.let {
            val isResourceRemote = it.downloadState == DownloadState.REMOTE
            val remoteBaggage = ResourceAndBaggage(getBaggageInfo(resourceId))
            val hasRemoteBaggage = remoteBaggage.hasRemoteBaggage()

            return isResourceRemote || hasRemoteBaggage
        }

        return false
    }

    fun isResourceRemoteAndDownloadable(resourceId: String): Boolean {
        ThreadUtility.verifyThreadIsInBackground()
        return isDownloadAllowed(resourceId) && isResourceOrBaggageRemote(resourceId)
    }

    /**
     * The first listener attaches the progress receiver and baggage listener; later ones are only
     * added to the list.
     */
    fun registerProgressListener(listener: IDownloadListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            if (listeners.size == 1) {
                Log.d(TAG, "Register progress receiver.")
                downloadProgressManager.registerResourceProgressReceiver(resourceDownloadProgressReceiver)
                downloadProgressManager.startMonitoring()
                baggageManager.addBaggageDownloadStateListener(baggageDownloadListener)
            }
        }
    }

    /**
     * Like downloadBaggageItem, this overwrites any status, and the baggage callbacks end the
     * entry.
     */
    fun removeBaggageItem(resourceId: String, name: String) {
        ThreadUtility.verifyThreadIsInBackground()

        if (downloadMap[resourceId] == null) {
            downloadMap[resourceId] = ResourceAndBaggage(getBaggageInfo(resourceId))
        }

        downloadMap[resourceId]?.let {
            // If every item is already remote, the resource is uninstalled first; the named item
            // is still handled below.
            if (it.isAllRemote()) {
                removeResource(resourceId)
            }

            // Set before the cancel or undownload call, so the resulting REMOTE callback takes the
            // REMOVING_BAGGAGE_ITEM branch of updateOnDownloadStateChange.
            it.status = ResourceAndBaggage.DownloadState.REMOVING_BAGGAGE_ITEM

            it.baggageList.find { info -> info.name == name }?.let { baggageInfo ->
                when (baggageInfo.downloadState) {
                    ResourceBaggageManager.FileDownloadState.DOWNLOADING -> {
                        Log.d(TAG, "Cancelling baggage: ${baggageInfo.name}")
                        baggageManager.cancelDownload(baggageInfo.name)
                    }

                    ResourceBaggageManager.FileDownloadState.LOCAL -> {
                        Log.d(TAG, "Removing baggage: ${baggageInfo.name}")
                        baggageManager.undownloadBaggage(baggageInfo.name)
                    }

                    else -> {
                        // For an item in neither state, the entry is dropped without calling the
                        // baggage manager.
                        downloadMap.remove(resourceId)
                    }
                }
            }
        }
    }

    /**
     * Removing the last listener detaches the receivers. This also runs whenever the list is
     * already empty.
     */
    fun unregisterProgressListener(listener: IDownloadListener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            Log.d(TAG, "Unregister progress receiver.")
            downloadProgressManager.unregisterResourceProgressReceiver(resourceDownloadProgressReceiver)
            downloadProgressManager.stopMonitoring()
            baggageManager.removeBaggageDownloadStateListener(baggageDownloadListener)
        }
    }

    /**
     * Ends tracking for an id and notifies listeners. The entry is removed before notifying, so a
     * listener calling isPerformingOn sees false.
     */
    private fun completeDownload(resourceId: String, isDownloadCancelledOrRemoved: Boolean = false) {

        if (isDownloadCancelledOrRemoved) {
            downloadMap[resourceId]?.let {
                // A resource with no baggage also passes this check and is uninstalled when
                // cancelled or removed.
                if (it.isAllRemote()) {
                    removeResource(resourceId)
                }
            }
        }

        downloadMap.remove(resourceId)
        Log.d(TAG, "Download " + (if (isDownloadCancelledOrRemoved) "cancelled or removed: " else "completed: ") + " " + resourceId)

        // The copy lets a listener unregister itself during the callback without changing the list
        // being iterated.
        val listenersCopy = listeners.toMutableList()
        listenersCopy.forEach {
            it.onDownloadComplete(resourceId, isDownloadCancelledOrRemoved)
        }
    }

    /**
     * Counts items already downloading, then one more for each REMOTE item. A REMOTE item is
     * started only while that count is under 2. Example: one downloading and three remote start
     * one more. Each LOCAL callback calls this again to fill the freed slot.
     */
    private fun downloadNextBaggage(resourceId: String) {
        val resourceAndBaggage = downloadMap[resourceId] ?: return

        var downloadingCount = resourceAndBaggage.getBaggageDownloadingCount()

        val nextInLine = mutableListOf<ResourceBaggageInfo>()

        resourceAndBaggage.baggageList.forEach { baggageInfo ->
            if (baggageInfo.downloadState == ResourceBaggageManager.FileDownloadState.REMOTE) {
                if (downloadingCount < 2) { // maintain at most 2 concurrent downloads
                    nextInLine.add(baggageInfo)
                }
                downloadingCount++
            }
        }

        // With no remote item left, the status is unchanged; callers then check isAllLocal.
        if (nextInLine.isNotEmpty()) {
            resourceAndBaggage.status = ResourceAndBaggage.DownloadState.DOWNLOADING_ALL_BAGGAGE
        }

        nextInLine.forEach { baggageInfo ->
            Log.d(TAG, "Downloading " + baggageInfo.name)
            baggageManager.downloadBaggage(baggageInfo.name, baggageInfo.title)
        }
    }

    /**
     * Holds SinaiLock for the id while the resource is open. Returns an empty list if the resource
     * cannot be opened or the catalog info is not a ResourceInfo.
     */
    private fun getBaggageInfo(resourceId: String): List<ResourceBaggageInfo> {
        ThreadUtility.verifyThreadIsInBackground()

        val baggage = ArrayList<ResourceBaggageInfo>()

        SinaiLock.lock(resourceId).use {
            val resource = LogosServices.getOpenResourceHelper().openResource(resourceId)

            resource?.let {
                val resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, ResourceFieldSet.ALL_FIELDS)

                if (resourceInfo is ResourceInfo) {
                    val infos = baggageManager.getResourceBaggageInfos(resourceInfo, true)

                    baggage.addAll(infos)
                }

                // Closed only when opening succeeded, and before the lock is released.
                resource.close()
            }
        }

        return baggage
    }

    /**
     * Acts only for tracked ids. The progress fields are reset because the entry can stay in the
     * map, as in removeBaggageItem.
     */
    private fun removeResource(resourceId: String) {
        downloadMap[resourceId]?.let {
            Log.d(TAG, "Removing resource: $resourceId")
            ResourceSyncManager.getInstance().deleteForManuallyDownloadedResource(resourceId)
            CommonLogosServices.getLibraryCatalog().tryUninstallResource(resourceId)
            LogosServices.getResourceDownloadNotificationManager(ApplicationUtility.getApplicationContext()).removeNotification(resourceId)

            it.resourceDownloadProgress = 0f
            it.totalDownloadProgress = 0f
        }
    }

    /**
     * Starts baggage first, then checks: an empty baggage list is all local, so a resource without
     * baggage completes right here as a success.
     */
    private fun startDownloadingAllBaggage(resourceId: String) {
        val resourceAndBaggage = downloadMap[resourceId]
        resourceAndBaggage?.let {
            downloadNextBaggage(resourceId)
            if (it.isAllLocal()) {
                completeDownload(resourceId)
            }
        }
    }

    /**
     * Advances an entry from one baggage item's new state and the entry's status; only LOCAL and
     * REMOTE transitions are acted on.
     */
    private fun updateOnDownloadStateChange(
        resourceId: String,
        resourceAndBaggage: ResourceAndBaggage,
        downloadState: FileDownloadState
    ) {
        // Full download: each finished item updates progress, then either completes the download
        // or starts the next remote items.
        if (downloadState == FileDownloadState.LOCAL &&
            resourceAndBaggage.isDownloadingAllBaggage()) {
            updateProgress(resourceId)
            val resource = downloadMap[resourceId]
            if (resource?.isAllLocal() == true) {
                completeDownload(resourceId)
            } else {
                downloadNextBaggage(resourceId)
            }
        } else if (downloadState == FileDownloadState.LOCAL &&
            resourceAndBaggage.isPerformingDownloadBaggageItem()
        ) {
            // A single-item download that makes everything local ends tracking without listener
            // notification. Otherwise the entry goes to NONE once nothing is downloading.
            if (downloadMap[resourceId]?.isAllLocal() == true) {
                downloadMap.remove(resourceId)
            } else if (downloadMap[resourceId]?.isAnyBaggageDownloading() == false) {
                downloadMap[resourceId]?.status = ResourceAndBaggage.DownloadState.NONE
            }
        } else if (downloadState == FileDownloadState.REMOTE &&
            resourceAndBaggage.isPerformingRemoveAll()) {
            // Removing all: progress is recomputed for each item undownloaded, and the removal
            // completes, uninstalling the resource, once every item is remote.
            updateProgress(resourceId)
            if (downloadMap[resourceId]?.isAllRemote() == true) {
                completeDownload(resourceId, true)
            }
        } else if (downloadState == FileDownloadState.REMOTE &&
            resourceAndBaggage.isPerformingCancelAll()) {
            // Cancelling: waits until no item is still downloading; local items are left in place.
            if (downloadMap[resourceId]?.isAnyBaggageDownloading() == false) {
                completeDownload(resourceId, true)
            }
        } else if (downloadState == FileDownloadState.REMOTE &&
            resourceAndBaggage.isPerformingRemoveBaggageItem()
        ) {
            // Single-item removal mirrors the single-item download branch above, with REMOTE in
            // place of LOCAL.
            if (downloadMap[resourceId]?.isAllRemote() == true) {
                downloadMap.remove(resourceId)
            } else if (downloadMap[resourceId]?.isAnyBaggageDownloading() == false) {
                downloadMap[resourceId]?.status = ResourceAndBaggage.DownloadState.NONE
            }
        }
    }

    private fun handleBaggageDownloadState(
        baggageName: String,
        state: FileDownloadState,
        resourceIdList: List<String>?
    ) {
        // The entry's baggage list is a copy made by getBaggageInfo when the entry was created.
        // Writing each reported state into it keeps isAllLocal, isAllRemote and the counts
        // current. Untracked ids are skipped.
        launch(defaultErrorHandler) {
            resourceIdList?.forEach { resourceId ->
                val resourceAndBaggage = downloadMap[resourceId] ?: return@forEach

                val baggageInfo = resourceAndBaggage.baggageList.find { it.name == baggageName } ?: return@launch
                baggageInfo.downloadState = state

                // Listeners hear about the change before the state machine acts, so they see the
                // item's new state before any completion callback.
                val listenersCopy = listeners.toMutableList()
                listenersCopy.forEach { listener ->
                    listener.onBaggageDownloadStateChange(resourceId, baggageInfo)
                }

                updateOnDownloadStateChange(resourceId, resourceAndBaggage, state)
            }
        }
    }

    /**
     * The resource counts as one unit besides its baggage, so the divisor is the baggage count
     * plus one.
     */
    private fun updateProgress(resourceId: String) {
        val resourceAndBaggage = downloadMap[resourceId]
        resourceAndBaggage?.let {
            val totalBaggage = it.baggageList.count()
            // include resource as part of counts
            var combinedTotalCount = totalBaggage + 1f

            var baggageDownloadProgress: Float = 0.0f
            // With no baggage the divisor is 1 and the baggage part stays 0. With 3 items and 1
            // local, the baggage part is 1 / 4 = 0.25, and a finished resource contributes 1.0 /
            // 4.
            if (combinedTotalCount > 1) {
                val countLocal = it.baggageList.count { baggageInfo -> baggageInfo.downloadState == FileDownloadState.LOCAL }
                baggageDownloadProgress = countLocal / combinedTotalCount
                Log.d(TAG, "[Baggage Files Downloaded: $countLocal / ${it.baggageList.size}]")
            } else {
                Log.d(TAG, "[Baggage Download None or Unknown]")
            }

            // overall progress percentage
            val progress = it.resourceDownloadProgress / combinedTotalCount + baggageDownloadProgress * 10000

            it.totalDownloadProgress = progress
            Log.d(TAG, "[Progress: $progress]")

            val listenersCopy = listeners.toMutableList()
            listenersCopy.forEach { listener -> listener.onProgressUpdate(resourceId, progress) }
        }
    }

    /**
     * Holds one resource's baggage snapshot, whose states callbacks update, and the current
     * operation. On an empty list isAllLocal and isAllRemote are both true, and every any-check is
     * false.
     */
    private class ResourceAndBaggage(val baggageList: List<ResourceBaggageInfo>) {
        var status: DownloadState
        var totalBaggageByteCount: Long = 0
        var resourceDownloadProgress: Float = 0f
        var totalDownloadProgress: Float = 0f

        init {
            for (baggageInfo in baggageList) {
                // Summed once here; later state changes do not alter the total.
                totalBaggageByteCount += baggageInfo.fileByteCount
            }

            status = DownloadState.NONE
        }

        fun getBaggageDownloadingCount(): Int {
            return baggageList.count { it.downloadState == ResourceBaggageManager.FileDownloadState.DOWNLOADING }
        }

        fun getBaggageLocalByteCount(): Long {
            return getBaggageByteCount(ResourceBaggageManager.FileDownloadState.LOCAL)
        }

        fun getBaggageLocalCount(): Int {
            return baggageList.count { it.downloadState == ResourceBaggageManager.FileDownloadState.LOCAL }
        }

        fun getBaggageRemoteByteCount(): Long {
            return getBaggageByteCount(ResourceBaggageManager.FileDownloadState.REMOTE)
        }

        fun hasRemoteBaggage(): Boolean {
            return baggageList.any { it.downloadState == ResourceBaggageManager.FileDownloadState.REMOTE }
        }

        fun isAllLocal(): Boolean {
            return baggageList.all { it.downloadState == ResourceBaggageManager.FileDownloadState.LOCAL }
        }

        fun isAllRemote(): Boolean {
            return baggageList.all { it.downloadState == ResourceBaggageManager.FileDownloadState.REMOTE }
        }

        fun isAnyBaggageDownloading(): Boolean {
            return baggageList.any { it.downloadState == ResourceBaggageManager.FileDownloadState.DOWNLOADING }
        }

        fun isDownloadingAllBaggage(): Boolean {
            return status == DownloadState.DOWNLOADING_ALL_BAGGAGE
        }

        fun isDownloadingResource(): Boolean {
            return status == DownloadState.DOWNLOADING_RESOURCE
        }

        // Should only be valid when cancelling resource
        fun isPerformingCancelAll(): Boolean {
            return status == DownloadState.CANCELLING_ALL_BAGGAGE_AND_RESOURCE
        }

        /**
         * True in either phase of a full download.
         */
        fun isPerformingDownloadAll(): Boolean {
            return isDownloadingResource() || isDownloadingAllBaggage()
        }

        fun isPerformingDownloadBaggageItem(): Boolean {
            return status == DownloadState.DOWNLOADING_BAGGAGE_ITEM
        }

        fun isPerformingRemoveAll(): Boolean {
            return status == DownloadState.REMOVING_ALL_BAGGAGE_AND_RESOURCE
        }

        // Should only be valid when removing baggage
        fun isPerformingRemoveBaggageItem(): Boolean {
            return status == DownloadState.REMOVING_BAGGAGE_ITEM
        }

        /**
         * Sums fileByteCount over the items in the given state only.
         */
        private fun getBaggageByteCount(state: ResourceBaggageManager.FileDownloadState): Long {
            var total = 0L

            baggageList.forEach {
                if (it.downloadState == state) {
                    total += it.fileByteCount
                }
            }

            return total
        }

        /**
         * Which operation an entry is in; NONE means tracked but idle.
         */
        enum class DownloadState {
            NONE, DOWNLOADING_RESOURCE, DOWNLOADING_ALL_BAGGAGE, DOWNLOADING_BAGGAGE_ITEM,
            CANCELLING_ALL_BAGGAGE_AND_RESOURCE, REMOVING_ALL_BAGGAGE_AND_RESOURCE, REMOVING_BAGGAGE_ITEM,
        }
    }

}
