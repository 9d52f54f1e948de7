/*
 * Keeps the local catalog of library resources in a database helper and routes every read and
 * write to it: queries, download and install state changes, user tags and id normalization. A
 * background UpdateTask downloads title stubs and full metadata from the library service,
 * reconciles them with stored records, deletes records the server no longer lists and flags
 * installed resources that have newer versions. Writes and update control run under the catalog's
 * monitor, while listener notifications are fired outside it and also clear the two id caches.
 * Periodic updates are driven by a DispatcherCaller. A network monitor restarts failed updates on
 * reconnect, and broadcasts for last-use and account changes feed in from elsewhere in the app.
 */
package com.solvolio.digitallibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.digitallibrary.custommetadata.CustomMetadataManager;
import com.solvolio.digitallibrary.custommetadata.CustomMetadataSyncItem;
import com.solvolio.digitallibrary.web.LanguageSpecificString;
import com.solvolio.digitallibrary.web.LanguageSpecificXml;
import com.solvolio.digitallibrary.web.LibraryService;
import com.solvolio.digitallibrary.web.MilestoneIndex;
import com.solvolio.digitallibrary.web.QualifiedString;
import com.solvolio.digitallibrary.web.ResourceFileInfo;
import com.solvolio.digitallibrary.web.ResourceMetadata;
import com.solvolio.digitallibrary.web.ResourceTitleMetadata;
import com.solvolio.digitallibrary.web.ResourceTitlesResult;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.IWorkState;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.SortTitleUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.android.DispatcherCaller;
import com.solvolio.utility.android.NetworkConnectivityMonitor;
import com.solvolio.utility.android.NetworkConnectivityUtility;
import com.solvolio.utility.android.OurAsyncTask;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@UsedByNative
public final class LibraryCatalog implements ILibraryCatalog {
    private static final String TAG = LibraryCatalog.class.getName();
    /**
     * Resource file URL given to records created by submitDefaultRecord and to embedded installs
     * that arrive without a URL. parseResourceVersion and ensureResourceInLibrary treat a record
     * that carries it as having no real downloadable file.
     */
    static final String DEFAULT_RECORD_RESOURCE_FILE_URL = "www.solvolio.com";

    private final LibraryCatalogDatabaseHelper m_dbHelper;

    /**
     * Once true, verifyNotClosed makes most public calls throw IllegalStateException. The account
     * receiver checks it directly and ignores the broadcast instead.
     */
    private boolean m_closed;
    /**
     * Cache from resource id to the alternate id chosen by getAlternateResourceIdForUri. It is a
     * synchronized map, so lookups need not hold the catalog lock, and it is cleared whenever any
     * resource info changes.
     */
    private final Map<String, String> m_resourceIdToAlternateResourceId;
    /**
     * Cache from an un-normalized id to the id normalizeResourceId resolved it to, including ids
     * that resolved to themselves. It is cleared together with the other cache.
     */
    private final Map<String, String> m_alternateResourceIdToResourceId;

    /**
     * Guarded by its own monitor rather than the catalog's. Notifications iterate over a copy, so
     * listeners may add or remove themselves while being called.
     */
    private final List<LibraryCatalogUpdateListener> m_updateListeners;

    /**
     * Current background update, or null. A finished task can stay here until its onPostExecute
     * clears it, which is why isUpdating also checks the status.
     */
    private UpdateTask m_updateTask;
    /**
     * Stores a resource's last-use time when the uses manager broadcasts one, then runs the
     * recent-sort callback through setLastUse. Broadcasts without a date are ignored.
     */
    private final BroadcastReceiver m_lastUseChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ResourceUsesManager.ACTION_LAST_USE_CHANGED".equals(intent.getAction())) {
                String lastUseDateIso8601 = intent.getStringExtra("ResourceUsesManager.EXTRA_LAST_USE_DATE");
                if (!StringUtility.isNullOrEmpty(lastUseDateIso8601)) {
                    // The date arrives as an ISO-8601 string extra and is parsed back into a Date
                    // before it is stored.
                    Date lastUseDate = DateUtility.parseIso8601(lastUseDateIso8601);
                    String resourceId = intent.getStringExtra("ResourceUsesManager.EXTRA_RESOURCE_ID");
                    setLastUse(resourceId, lastUseDate);
                }
            }
        }
    };

    /**
     * On an account change, drops any running or scheduled update and marks every record's
     * metadata for refresh, so the next NORMAL update downloads metadata for all of them.
     */
    private final BroadcastReceiver m_accountSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("OurAccountManager.AccountSet".equals(intent.getAction())) {
                // After close the broadcast is ignored, rather than letting cancelLibraryUpdate's
                // verifyNotClosed throw inside the receiver.
                if (m_closed) {
                    return;
                }
                synchronized (LibraryCatalog.this) {
                    // Stops both the running task and the pending timed call before the state
                    // reset below, so no update keeps running with the old flags.
                    cancelLibraryUpdate();
                    m_updateCaller.cancel();

                    // After this reset the next update kind is decided afresh, and
                    // isRecognizedResourceId no longer relies on an earlier success.
                    m_lastLibraryUpdateSucceeded = false;
                    m_largestUpdateRequested = null;

                    Log.i(TAG, "Flagging all resources for refresh");
                    // Flagged records come back from getSortedResourcesNeedingRefresh, which
                    // computeResourcesMetadataToProcess puts straight into the download list.
                    m_dbHelper.setAllMetadataNeedsRefresh();

                    CommonLogosServices.getAppModel().requestSyncAndLibraryUpdate();
                }
            }
        }
    };

    /**
     * Interval given to m_updateCaller: one hour, in milliseconds.
     */
    private static final long REFRESH_LIBRARY_TIMEOUT =
            TimeUtility.hoursToMilliseconds(1);

    /**
     * Timed caller whose runnable runs startUpdatingLibrary. Both that runnable and
     * startUpdatingLibrary call callSoon on it.
     */
    private final DispatcherCaller m_updateCaller;
    /**
     * Supplies the connectivity check in startUpdatingLibrary and the change callbacks handled by
     * m_onNetworkConnectionChanged.
     */
    private final NetworkConnectivityMonitor m_networkMonitor;
    /**
     * Result of the last completed, uncancelled update. It is set to false when a request finds no
     * network, when the network drops mid-update and on an account change. It is passed to the
     * helper in isRecognizedResourceId, and while it is false a reconnect restarts the update.
     */
    private boolean m_lastLibraryUpdateSucceeded;
    /**
     * Largest update kind asked for so far. It starts null, can only move from LIGHT to NORMAL,
     * and is reset to null on an account change. A reconnect repeats this kind.
     */
    private LibraryUpdateKind m_largestUpdateRequested;

    /**
     * Creates the database helper and caches, registers this catalog with the native JNI library,
     * then sets up the timer, network monitoring and both broadcast receivers.
     */
    public LibraryCatalog() {
        Log.i(TAG, "Creating java LibraryCatalog");
        m_dbHelper = new LibraryCatalogDatabaseHelper(ApplicationUtility.getApplicationContext());
        m_resourceIdToAlternateResourceId = Collections.synchronizedMap(new HashMap<String, String>());
        m_alternateResourceIdToResourceId = Collections.synchronizedMap(new HashMap<String, String>());
        m_updateListeners = Lists.newArrayList();

        LogosCoreJniLibrary.getInstance().setLibraryCatalog(this);

        // Each timed run starts a NORMAL update and calls callSoon again. It does this under the
        // catalog lock, so it cannot interleave with other update control.
        m_updateCaller = new DispatcherCaller(REFRESH_LIBRARY_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                synchronized (LibraryCatalog.this) {
                    Log.d(TAG, "Updating library...");
                    startUpdatingLibrary();
                    m_updateCaller.callSoon();
                }
            }
        });

        m_networkMonitor = new NetworkConnectivityMonitor(ApplicationUtility.getApplicationContext());
        // m_onNetworkConnectionChanged is declared at the end of the class, but as an instance
        // field initializer it has already run by the time the constructor body executes.
        m_networkMonitor.startMonitoring(m_onNetworkConnectionChanged);

        IntentFilter lastUseChangeFilter = new IntentFilter("ResourceUsesManager.ACTION_LAST_USE_CHANGED");
        // Last-use changes come through LocalBroadcastManager, so only broadcasts sent within this
        // process reach the receiver.
        LocalBroadcastManager
                .getInstance(ApplicationUtility.getApplicationContext())
                .registerReceiver(m_lastUseChangeReceiver, lastUseChangeFilter);

        IntentFilter accountSetFilter = new IntentFilter("OurAccountManager.AccountSet");
        // The account receiver is registered on the application context as not exported, so other
        // apps cannot deliver to it.
        ContextCompat.registerReceiver(ApplicationUtility.getApplicationContext(), m_accountSetReceiver, accountSetFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Runs fix-ups keyed on the value ResourceManager.getUpgradedVersion reports. Nothing happens
     * when it returns null.
     */
    @Override
    public void initialize() {
        Integer upgradedVersion = ResourceManager.getInstance().getUpgradedVersion();
        if (upgradedVersion != null && upgradedVersion.intValue() == 3) {
            // Verify that resources downloaded before the upgrade are still installed
            ResourceFieldSet downloadedFields = new ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.RESOURCE_FILE_URL);
            // The cursor is drained into a list and closed before any reinstall check, so the
            // checks below never run with a cursor open.
            Cursor cursor = getDownloadedResources(downloadedFields);
            List<ResourceInfo> downloadedResources = Lists.newArrayListWithCapacity(cursor.getCount());
            while (cursor.moveToNext()) {
                downloadedResources.add(createResourceInfoFromRecord(cursor, downloadedFields));
            }
            cursor.close();
            for (ResourceInfo resourceInfo : downloadedResources) {
                // A resource that neither checks out nor reinstalls is set to REMOTE with reason
                // USER, so it is treated as not downloaded.
                if (!ResourceManager.getInstance().checkOrReInstallLocalV3Resource(resourceInfo.getResourceId(), resourceInfo.getResourceFileUri())) {
                    m_dbHelper.setDownloadState(resourceInfo.getRecordId(), resourceInfo.getResourceId(), DownloadState.REMOTE, DownloadReason.USER);
                }
            }
        }
        if (upgradedVersion != null && upgradedVersion.intValue() == 6) {
            // For upgrade value 6, collects the ids of local and downloading resources and hands
            // them to the sync manager as its synced set.
            List<IResourceInfo> resourceInfos = getResourceInfos(DownloadState.getLocalOrDownloadingSet(), false, null, null, ResourceFieldSet.RESOURCE_ID);
            Set<String> resourceIds = Sets.newHashSetWithExpectedSize(resourceInfos.size());
            for (IResourceInfo resourceInfo : resourceInfos) {
                resourceIds.add(resourceInfo.getResourceId());
            }
            ResourceSyncManager.getInstance().overrideV6SyncedResources(resourceIds);
        }
    }

    public boolean needsUpgrade() {
        return m_dbHelper.needsUpgrade();
    }

    /**
     * Delegates to the helper, which reports progress through progressPublisher up to maxProgress.
     */
    public void runUpgrades(RunnableOfT<Integer> progressPublisher, int maxProgress) {
        m_dbHelper.runUpgrades(progressPublisher, maxProgress);
    }
    
    /**
     * Returns the next-to-last path segment of a resource file URI, with underscores turned into
     * colons. For example, path /files/v1_5/book yields v1:5. The greedy first group pushes the
     * capture to the segment just before the last slash. Paths with fewer than three segments fail
     * to match: the default record URL then yields an empty string, and any other URI throws
     * IllegalArgumentException.
     */
    public static String parseResourceVersion(URI resourceFileUri) {
        String path = resourceFileUri.getPath();
        Pattern pattern = Pattern.compile("^/.+/(.+)/.+$");
        Matcher matcher = pattern.matcher(path);
        if (!matcher.matches()) {

            // Records made by submitDefaultRecord carry this URL and have no version in their
            // path, so it yields an empty version instead of an exception.
            if (resourceFileUri.toString().equals(DEFAULT_RECORD_RESOURCE_FILE_URL))
                return "";
            throw new IllegalArgumentException(resourceFileUri.toString());
        }
        String version = matcher.group(1).replace('_', ':');
        return version;
    }

    /**
     * The version in a resource file URI, or null when there is no URI or its path has no version.
     */
    public static String tryParseResourceVersion(URI resourceFileUri) {
        if (resourceFileUri == null)
            return null;
        try {
            return parseResourceVersion(resourceFileUri);
        } catch (IllegalArgumentException e) {
            // Parse failures are logged and turned into null, so callers such as
            // computeResourcesToUpdate simply skip the resource.
            Log.w(TAG, "Unable to parse resource version: " + resourceFileUri);
            return null;
        }
    }

    @Override
    public List<IResourceInfo> getResourceInfos(EnumSet<DownloadState> downloadStates, boolean downloadableOnly, String filter, List<String> resourceIds, ResourceFieldSet fields) {
        verifyNotClosed();
        // RESOURCE_ID is added to the field set when filtering by ids, because the reordering
        // below looks results up by resource id.
        if (resourceIds != null && !fields.hasField(ResourceField.RESOURCE_ID)) {
            fields = fields.union(ResourceField.RESOURCE_ID);
        }
        LibraryCatalogSearchOperation search = new LibraryCatalogSearchOperation.Builder()
                .setFilter(filter)
                .setFields(fields)
                .setDownloadStates(downloadStates)
                .setResourceIdFilter(resourceIds)
                .setDownloadableOnly(downloadableOnly)
                .build();
        Cursor results = getRecords(search);
        List<IResourceInfo> resourceInfos = toResourceInfos(results, fields);
        // Without an id filter, the cursor order from the helper is returned as it is.
        if (resourceIds == null || resourceIds.size() == 0)
            return resourceInfos;

        // keep the same order as the resourceIds for callers that depend on it
        Map<String, IResourceInfo> resultLookup = Maps.newHashMapWithExpectedSize(resourceInfos.size());
        for (IResourceInfo resultInfo : resourceInfos) {
            resultLookup.put(resultInfo.getResourceId(), resultInfo);
        }
        resourceInfos = Lists.newArrayListWithCapacity(resultLookup.size());
        // Ids with no record are dropped, and an id listed twice yields the same info twice. For
        // ids [B, A, X] with records only for A and B, the result is [B, A].
        for (String resourceId : resourceIds) {
            IResourceInfo resultInfo = resultLookup.get(resourceId);
            if (resultInfo != null)
                resourceInfos.add(resultInfo);
        }

        return resourceInfos;
    }

    @Override
    public List<IResourceInfo> getResourceInfosForResourceIds(List<String> resourceIds, ResourceFieldSet fields) {
        return m_dbHelper.getResourceInfosForResourceIds(resourceIds, fields);
    }

    @Override
    public List<IResourceInfo> getLocalResourceInfos(ResourceFieldSet fields) {
        verifyNotClosed();
        return getResourceInfos(DownloadState.getLocalSet(), false, null, null, fields);
    }

    @Override
    public List<IResourceInfo> getInfoForResourcesWithType(CommonResourceType resourceType, ResourceFieldSet fields) {
        if (resourceType == null)
            throw new IllegalArgumentException("resourceType cannot be null");
        LibraryCatalogSearchOperation search = new LibraryCatalogSearchOperation.Builder()
                .setTypes(EnumSet.of(resourceType))
                .setFields(fields)
                .build();
        Cursor results = getRecords(search);
        return toResourceInfos(results, fields);
    }

    @Keep
    public Map<String, String> getResourceIdsAndVersions(List<String> unNormalizedResourceIds) {
        HashMap<String, String> retVal = new HashMap<String, String>();
        List<IResourceInfo> resourceInfos = getResourceInfosForResourceIds(unNormalizedResourceIds, new ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.RESOURCE_FILE_URL));
        for (IResourceInfo resourceInfo: resourceInfos) {
            URI resourceFileUri = resourceInfo.getResourceFileUri();
            if ( resourceFileUri != null ) {
                String resourceFilePath = resourceFileUri.getPath();
                // Splitting a path that starts with a slash gives an empty first element. For
                // /files/v/book the parts are the empty string, files, v and book, so the version
                // taken is v.
                String [] pathParts = resourceFilePath.split("/");
                if (pathParts.length >= 2) {
                    String version = pathParts[pathParts.length - 2].replace("_", ":");
                    Date modTime = DateUtility.parseIso8601(version);
                    if (modTime == null) {
                        continue;
                    }
                    retVal.put(resourceInfo.getResourceId(), version);
                }
            }
        }
        return retVal;
    }

    public Map<String, String> getAllResourceIdsAndMetadataVersions() {
        return m_dbHelper.getResourcesAndMetadataVersions();
    }

    public boolean hasCourseWare() {
        verifyNotClosed();
        return m_dbHelper.hasCourseWare();
    }

    public List<ResourceInfo> getDevotionalResourceInfos() {
        // Daily devotionals are selected by their dayofyear data type; lectionaries below are
        // selected by ymd.
        return getResourceInfos(CommonResourceType.DailyDevotional, "dayofyear");
    }

    public List<ResourceInfo> getLectionaryResourceInfos() {
        return getResourceInfos(CommonResourceType.BibleLectionary, "ymd");
    }

    /**
     * Returns the helper's open cursor, which the caller must close.
     */
    public Cursor getRecords(LibraryCatalogSearchOperation search) {
        verifyNotClosed();
        return m_dbHelper.getRecords(search);
    }

    public Cursor getGroupedSortRecords(ResourceField groupField, String filter) {
        verifyNotClosed();
        return m_dbHelper.getGroupedSortRecords(groupField, filter);
    }

    public ImmutableList<Long> getRecordIdsByUserTag(String userTag) {
        verifyNotClosed();

        return m_dbHelper.getRecordIdsByUserTag(userTag);
    }

    public ImmutableList<Long> getRecordIdsByRating(double rating) {
        verifyNotClosed();

        return m_dbHelper.getRecordIdsByRating(rating);
    }

    public ImmutableList<Long> getRecordIdsBySeries(String seriesName) {
        verifyNotClosed();

        return m_dbHelper.getRecordIdsBySeries(seriesName);
    }

    public ImmutableList<Long> getRecordIdsByTrait(String traitName) {
        verifyNotClosed();

        return m_dbHelper.getRecordIdsByTrait(traitName);
    }

    public ImmutableList<Long> getRecordIdsMatchingQuery(String queryText) {
        verifyNotClosed();

        return m_dbHelper.getRecordIdsMatchingQuery(queryText);
    }

    public ImmutableList<ValueCount> getValueCounts(String queryText) {
        verifyNotClosed();

        return m_dbHelper.getValueCounts(queryText, null);
    }

    public List<String> getResourceIdsMatchingQuery(String sqlQueryClause, int limit, IWorkState workState) {
        verifyNotClosed();
        return m_dbHelper.getResourceIdsMatchingQuery(sqlQueryClause, limit, workState);
    }

    public int getDownloadableRecordsCount(EnumSet<DownloadState> allowedStates, String queryText, List<String> sourceResourceIdFilter) {
        verifyNotClosed();
        return m_dbHelper.getDownloadableRecordsCount(allowedStates, queryText, sourceResourceIdFilter);
    }

    public Cursor getDownloadedBibles(ResourceFieldSet fields) {
        verifyNotClosed();

        Log.d(TAG, "Getting downloaded bibles...");
        Cursor downloadedBibles = m_dbHelper.getDownloadedBibles(fields);

        return downloadedBibles;
    }

    /**
     * Limited to local download states. The returned cursor is the caller's to close.
     */
    public Cursor getDownloadedResources(ResourceFieldSet fields) {
        verifyNotClosed();

        Log.d(TAG, "Getting downloaded resources...");
        LibraryCatalogSearchOperation search = new LibraryCatalogSearchOperation.Builder()
                .setDownloadStates(DownloadState.getLocalSet())
                .setFields(fields)
                .build();
        Cursor downloadedResources = getRecords(search);
        return downloadedResources;
    }

    @Override
    public List<IResourceInfo> getPreferredBibleCandidates(ResourceFieldSet fields, IWorkState workState) {
        List<IResourceInfo> preferredBibleCandidates = Lists.newArrayList();

        Cursor cursor = getPreferredBibleCandidates(fields);
        try {
            // Cancellation is checked before each row. A cancelled read returns an empty list
            // rather than a partial one, and the cursor is closed either way.
            while (!workState.isCancelled() && cursor.moveToNext()) {
                preferredBibleCandidates.add(createResourceInfoFromRecord(cursor, fields));
            }
        } finally {
            DatabaseUtility.closeQuietly(cursor);
        }
        if (workState.isCancelled()) {
            preferredBibleCandidates.clear();
        }

        return preferredBibleCandidates;
    }

    public Cursor getPreferredBibleCandidates(ResourceFieldSet fields) {
        verifyNotClosed();
        return m_dbHelper.getPreferredBibleCandidates(fields);
    }

    public Cursor getTypesByPriority(ResourceFieldSet fields, CommonResourceType... resourceTypes) {
        verifyNotClosed();

        return m_dbHelper.getTypesByPriority(fields, resourceTypes);
    }

    @Override
    public ResourceInfo getResourceInfo(String resourceId, ResourceFieldSet fields) {
        verifyNotClosed();

        // A null id returns null without querying the helper.
        if (resourceId == null)
            return null;

        return m_dbHelper.getResourceInfo(resourceId, fields);
    }

    public ResourceInfo getResourceInfo(long recordId, ResourceFieldSet fields) {
        verifyNotClosed();

        return m_dbHelper.getResourceInfo(recordId, fields);
    }

    @Override
    public List<IResourceInfo> getResourceInfos(List<Long> recordIds, ResourceFieldSet fields) {
        verifyNotClosed();
        return m_dbHelper.getResourceInfos(recordIds, fields);
    }

    public List<String> getAnyDownloadingResources(DownloadReason reason) {
        verifyNotClosed();
        return m_dbHelper.getAnyDownloadingResources(reason);
    }

    /**
     * Null when no task is running.
     */
    public synchronized LibraryCatalogUpdateProgress getUpdateProgress() {
        verifyNotClosed();

        return isUpdating() ? m_updateTask.getProgress() : null;
    }

    public synchronized boolean isUpdating() {
        // A task that has finished but not yet been cleared counts as idle, so a new update may
        // start.
        return m_updateTask != null && m_updateTask.getStatus() != OurAsyncTask.Status.FINISHED;
    }

    /**
     * Reports the kind of whatever task is still referenced, even one that has finished.
     */
    public synchronized LibraryUpdateKind getActiveUpdateKind() {
        return m_updateTask != null ? m_updateTask.getUpdateKind() : null;
    }

    public synchronized LibraryUpdateKind getLargestUpdateRequested() {
        return m_largestUpdateRequested;
    }

    /**
     * Picks one id for building URIs from the resource's alternate ids plus its own normalized id,
     * and caches the choice.
     */
    @Override
    public String getAlternateResourceIdForUri(String resourceId) {
        verifyNotClosed();

        String cachedAlternateResourceId = m_resourceIdToAlternateResourceId.get(resourceId);
        if (cachedAlternateResourceId != null)
            return cachedAlternateResourceId;

        // Gather alternate ids, try to pick through some sort of heuristic
        List<String> alternateResourceIds = m_dbHelper.getAlternateResourceIds(resourceId);
        alternateResourceIds.add(0, normalizeAlternateResourceId(resourceId));

        // Candidates without a dot come first, then those without a colon, then the shortest. For
        // [lls:abc.x, lls:abc, abc] the winner is abc.
        Collections.sort(alternateResourceIds, new Comparator<String>() {
            @Override
            public int compare(String string1, String string2) {
                boolean hasDot1 = string1.indexOf('.') != -1;
                boolean hasDot2 = string2.indexOf('.') != -1;
                boolean hasColon1 = string1.indexOf(':') != -1;
                boolean hasColon2 = string2.indexOf(':') != -1;
                return ComparisonChain.start()
                        .compareFalseFirst(hasDot1, hasDot2)
                        .compareFalseFirst(hasColon1, hasColon2)
                        .compare(string1.length(), string2.length()).result();
            }
        });
        String alternateResourceId = alternateResourceIds.get(0);
        // Any lls: prefix still on the winner is stripped, so a lone candidate lls:abc yields abc.
        if (alternateResourceId.toLowerCase(Locale.US).startsWith("lls:")) {
            alternateResourceId = alternateResourceId.substring(4);
        }

        // Stays cached until the next fireResourceInfoUpdated clears the map.
        m_resourceIdToAlternateResourceId.put(resourceId, alternateResourceId);
        return alternateResourceId;
    }

    public String getFirstResource() {
        verifyNotClosed();

        return m_dbHelper.getFirstResource();
    }

    public String getFirstBible() {
        verifyNotClosed();

        return m_dbHelper.getFirstResourceOfType(CommonResourceType.Bible);
    }

    /**
     * True when at least one record of the type exists.
     */
    public boolean isResourceOfType(CommonResourceType resourceType) {
        verifyNotClosed();

        String firstResourceOfType = m_dbHelper.getFirstResourceOfType(resourceType);
        return firstResourceOfType != null;
    }

    public String getFirstResourceOfType(CommonResourceType resourceType) {
        verifyNotClosed();

        return m_dbHelper.getFirstResourceOfType(resourceType);
    }

    public String getFirstLocalResource() {
        verifyNotClosed();

        return m_dbHelper.getFirstLocalResource();
    }

    public String getMostRecentlyUsedResource(CommonResourceType resourceType) {
        verifyNotClosed();

        return m_dbHelper.getMostRecentlyUsedResource(resourceType);
    }

    @Override
    public String getHighestPriorityLocalResource(String dataType) {
        verifyNotClosed();

        return m_dbHelper.getHighestPriorityLocalResource(dataType);
    }

    public List<String> getHighestPriorityLocalLexicons() {
        verifyNotClosed();

        return m_dbHelper.getHighestPriorityLocalLexicons();
    }

    @Override
    public Collection<ResourcePrioritiesAndIdentifier> getPrioritizedResourcesForDataType(String dataTypeName, int maxResults) {
        verifyNotClosed();

        return m_dbHelper.getPrioritizedResourcesForDataType(dataTypeName, maxResults);
    }

    public boolean hasBibleMilestones(String resourceId) {
        verifyNotClosed();

        // bible% is passed as a LIKE-style pattern, matching any milestone type that begins with
        // bible.
        return m_dbHelper.hasMilestonesLikeType(resourceId, "bible%");
    }

    @Override
    public List<String> getMilestoneDataTypes(String resourceId) {
        verifyNotClosed();

        return m_dbHelper.getMilestoneDataTypes(resourceId);
    }

    @Override
    public List<ResourceMilestoneIndexInfo> getMilestoneIndexInfos(String resourceId) {
        verifyNotClosed();

        return m_dbHelper.getMilestoneIndexInfos(resourceId);
    }

    @Override
    public boolean isResourceLocal(String resourceId) {
        verifyNotClosed();
        
        return m_dbHelper.isResourceLocal(resourceId);
    }

    @Override
    public boolean isEmbeddedResource(String resourceId) {
        verifyNotClosed();

        return m_dbHelper.isEmbeddedResource(resourceId);
    }

    @Override
    public List<String> getEmbeddedResourceIds() {
        verifyNotClosed();

        return m_dbHelper.getEmbeddedResourceIds();
    }

    @Override
    public void setEmbeddedResource(String resourceId, boolean embedded) {
        verifyNotClosed();

        m_dbHelper.setEmbeddedResource(resourceId, embedded);
    }

    /**
     * Fetches one resource's metadata from the library service, refreshes license data, then
     * stores the metadata and notifies listeners. Returns false when offline, when cancelled
     * before storing, when the metadata can't be fetched or when the license refresh fails.
     */
    @Override
    public boolean manuallyUpdateResourceAndLicense(String unNormalizedResourceId, WorkState workState) {
        Context context = ApplicationUtility.getApplicationContext();
        boolean networkAvailable = NetworkConnectivityUtility.isConnected(context);
        if ( !networkAvailable ) {
            return false;
        }

        ResourceMetadata resourceMetadata = null;
        LibraryService libraryService = new LibraryService();
        try {
            // The service resolves the un-normalized id itself. The stored record uses the
            // resourceId from the returned metadata.
            resourceMetadata = libraryService.getResourceMetadataForUnNormalizedResourceId(unNormalizedResourceId);
            
            if (workState.isCancelled()) 
                return false;
        
            if (resourceMetadata == null) {
                Log.i(TAG, "Couldn't download metadata: " + unNormalizedResourceId);
                return false;
            }
    
            boolean updateLicensesData = LicenseManager.getInstance().updateLicensesData();
            if (!updateLicensesData)
                return false;
    
            
            if (workState.isCancelled()) 
                return false;
            
            updateMetadata(Lists.newArrayList(resourceMetadata.resourceId), Lists.newArrayList(resourceMetadata), workState);
        } finally {
            // The service is closed on every path, including the early returns.
            libraryService.close();
        }
        
        return true;
    }

    /**
     * Passes the raw id, its normalized form and whether the last update succeeded to the helper's
     * check.
     */
    public boolean isRecognizedResourceId(String unNormalizedResourceId) {
        verifyNotClosed();

        return m_dbHelper.isRecognizedResourceId(unNormalizedResourceId, normalizeResourceId(unNormalizedResourceId), m_lastLibraryUpdateSucceeded);
    }

    /**
     * Returns the id unchanged when the record is local or has a real file URL. Otherwise it
     * downloads the metadata first and returns the normalized id. Null means the work was
     * cancelled or the download failed.
     */
    public String ensureResourceInLibrary(String unNormalizedResourceId, WorkState workState) {
        final ResourceInfo resourceInfo = getResourceInfo(unNormalizedResourceId, new ResourceFieldSet(ResourceField.DOWNLOAD_STATE, ResourceField.RESOURCE_FILE_URL));
        // A record still carrying the default file URL came from submitDefaultRecord and has no
        // downloaded metadata yet, so it falls through to the download.
        if(resourceInfo != null && (resourceInfo.getDownloadState().isLocal() || !DEFAULT_RECORD_RESOURCE_FILE_URL.equals(resourceInfo.getResourceFileUrl()))) {
            return unNormalizedResourceId;
        }

        // download the metadata so the resource becomes recognized
        if (workState.isCancelled()) 
            return null;
        
        boolean manuallyUpdatedMetadata = manuallyUpdateResourceAndLicense(unNormalizedResourceId, workState);
        if (!manuallyUpdatedMetadata)
            return null;

        if (workState.isCancelled()) 
            return null;

        return normalizeResourceId(unNormalizedResourceId);
    }

    @Override
    public synchronized boolean submitDefaultRecord(String unNormalizedResourceId, LanguageSpecificString title) {
        verifyNotClosed();

        if (m_dbHelper.getResourceInfo(unNormalizedResourceId, ResourceFieldSet.NONE) != null)
            return false;

        ResourceMetadata resourceInfo = new ResourceMetadata();

        resourceInfo.resourceId = unNormalizedResourceId;
        resourceInfo.titles = new LanguageSpecificString[] { title };
        // Added and last-updated times are both the current time in whole seconds since the epoch,
        // narrowed to int.
        resourceInfo.lastUpdatedUtc = resourceInfo.addedUtc = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

        // Every other field gets an empty array, map or string instead of being left null before
        // submitRecords.
        resourceInfo.authors = new String[0];
        resourceInfo.abbreviatedTitles = new LanguageSpecificString[0];
        resourceInfo.alternateIds = new QualifiedString[0];
        resourceInfo.bundleVersion = 0;
        resourceInfo.citationFields = new HashMap<>();
        resourceInfo.communityRating = 0.;
        resourceInfo.communityTags = new String[0];
        resourceInfo.copyright = "";
        resourceInfo.descriptions = new LanguageSpecificXml[0];
        resourceInfo.electronicPublicationDate = "";
        resourceInfo.extendedCopyright = "";
        resourceInfo.languages = new String[0];
        resourceInfo.metadataLanguage = "";
        resourceInfo.milestoneIndexes = new MilestoneIndex[0];
        resourceInfo.publicationDate = "";
        resourceInfo.publishers = new String[0];
        // This URL is what ensureResourceInLibrary checks to decide that the record still needs
        // real metadata.
        resourceInfo.resourceFileUrl = URI.create(DEFAULT_RECORD_RESOURCE_FILE_URL);
        resourceInfo.resourceType = "";
        resourceInfo.series = "";
        resourceInfo.subjects = new QualifiedString[0];
        resourceInfo.supportedPlatforms = new String[0];
        resourceInfo.traits = new String[0];
        resourceInfo.version = "";

        m_dbHelper.submitRecords(Arrays.asList(resourceInfo));
        return true;
    }

    @Override
    public String normalizeResourceId(String unNormalizedResourceId) {
        if (StringUtility.isNullOrEmpty(unNormalizedResourceId))
            return unNormalizedResourceId;

        String resourceId = m_alternateResourceIdToResourceId.get(unNormalizedResourceId);
        if (resourceId == null) {
            resourceId = normalizeToActualResourceId(unNormalizedResourceId);
            if (resourceId == null)
                resourceId = unNormalizedResourceId;
            m_alternateResourceIdToResourceId.put(unNormalizedResourceId, resourceId);
        }
        return resourceId;
    }

    @Override
    public String normalizeToActualResourceId(String unNormalizedResourceId) {
        verifyNotClosed();

        if (StringUtility.isNullOrEmpty(unNormalizedResourceId))
            return unNormalizedResourceId;

        // do a quick lookup first
        ResourceInfo resourceInfo = getResourceInfo(unNormalizedResourceId, ResourceFieldSet.NONE);
        if (resourceInfo != null) {
            return unNormalizedResourceId;
        }

        String alternateId = normalizeAlternateResourceId(unNormalizedResourceId);
        String resourceId = m_dbHelper.getResourceIdFromAlternateId(alternateId);
        if (resourceId == null && !alternateId.startsWith("lls:")) {
            alternateId = "lls:" + alternateId;
            resourceId = m_dbHelper.getResourceIdFromAlternateId(alternateId);
        }

        return resourceId;
    }

    /**
     * Listeners are called outside the catalog lock, including from the update task's
     * doInBackground through deleteMetadata and updateMetadata.
     */
    public void addLibraryCatalogUpdateListener(LibraryCatalogUpdateListener listener) {
        verifyNotClosed();

        synchronized (m_updateListeners) {
            m_updateListeners.add(listener);
        }
    }

    public void removeLibraryCatalogUpdateListener(LibraryCatalogUpdateListener listener) {
        verifyNotClosed();

        synchronized (m_updateListeners) {
            m_updateListeners.remove(listener);
        }
    }

    /**
     * Moves a resource into a downloading state, or DOWNLOADING_UPDATE if it is already local.
     * Returns the record read before the change, or null when the record is missing or the helper
     * reports no change.
     */
    @Override
    public IResourceInfo trySetDownloadingResource(String resourceId, DownloadReason downloadReason, ResourceFieldSet fieldsRequired) {
        boolean shouldNotify;
        ResourceInfo resourceInfo;
        // The read and the state write happen under one lock hold, so no other transition can slip
        // between them. Listeners are notified only after the lock is released.
        synchronized (this) {
            shouldNotify = false;
            resourceInfo = getResourceInfo(resourceId, fieldsRequired.union(ResourceField.RESOURCE_ID, ResourceField.DOWNLOAD_STATE));
            if (resourceInfo != null) {
                DownloadState newState = resourceInfo.getDownloadState().isLocal() ? DownloadState.DOWNLOADING_UPDATE : DownloadState.DOWNLOADING;
                shouldNotify = setDownloadState(resourceInfo, newState, downloadReason);
            }
        }

        if (shouldNotify)
            fireResourceInfoUpdated(resourceId);

        return !shouldNotify? null : resourceInfo;
    }

    @Override
    public boolean trySetDownloadedResource(String resourceId, DownloadReason downloadReason, boolean success) {
        boolean shouldNotify;
        synchronized (this) {
            shouldNotify = false;
            // Commit LibraryCatalog state
            ResourceInfo resourceInfo = getResourceInfo(resourceId, new ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.DOWNLOAD_STATE));
            if (resourceInfo != null) {
                DownloadState newState;
                if (success) {
                    newState = resourceInfo.getDownloadState().isLocal() ? DownloadState.DOWNLOADING_INSTALLING_UPDATE : DownloadState.DOWNLOADING_INSTALLING;
                } else {
                    newState = resourceInfo.getDownloadState().isLocal() ? DownloadState.NEW_VERSION_AVAILABLE : DownloadState.REMOTE;
                }
                shouldNotify = setDownloadState(resourceInfo, newState, downloadReason);
            }
        }

        if (shouldNotify) {
            this.fireResourceInfoUpdated(resourceId);
        }

        return shouldNotify;
    }

    /**
     * Same pattern as trySetDownloadingResource, but the target is INSTALLING or
     * INSTALLING_UPDATE.
     */
    @Override
    public IResourceInfo trySetInstallingResource(
            String resourceId,
            DownloadReason downloadReason, ResourceFieldSet fieldsRequired) {
        boolean shouldNotify;
        ResourceInfo resourceInfo;
        synchronized (this) {
            shouldNotify = false;
            resourceInfo = getResourceInfo(resourceId, fieldsRequired.union(ResourceField.RESOURCE_ID, ResourceField.DOWNLOAD_STATE));
            if (resourceInfo != null) {
                DownloadState newState = resourceInfo.getDownloadState().isLocal() ? DownloadState.INSTALLING_UPDATE : DownloadState.INSTALLING;
                shouldNotify = setDownloadState(resourceInfo, newState, downloadReason);
            }
        }

        if (shouldNotify)
            fireResourceInfoUpdated(resourceId);

        return (!shouldNotify)? null: resourceInfo;
    }

    @Override
    public boolean trySetInstalledResource(String resourceId, ResourceMetadata resourceMetadata, ResourceFileInfo resourceFileInfo,
                                           DownloadReason downloadReason, boolean success) {
        boolean shouldNotify;
        synchronized (this) {
            shouldNotify = false;
            ResourceInfo resourceInfo = getResourceInfo(resourceId, new ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.VERSION, ResourceField.DOWNLOAD_STATE));
            if (resourceInfo != null) {
                if (success) {
                    // Versions compare as strings. The record is rewritten only when the installed
                    // metadata's version sorts after the stored one.
                    if (resourceInfo.getVersion().compareTo(resourceMetadata.version) < 0) {
                        // A missing file URL is filled in before storing: the default URL for
                        // embedded installs, otherwise the installed file's URL when it has one.
                        if (resourceMetadata.resourceFileUrl == null) {
                            if (downloadReason == DownloadReason.EMBEDDED) {
                                resourceMetadata.resourceFileUrl = URI.create(DEFAULT_RECORD_RESOURCE_FILE_URL);
                            } else {
                                if (resourceFileInfo.getUrl() != null)
                                    resourceMetadata.resourceFileUrl = URI.create(resourceFileInfo.getUrl());
                            }
                        }
                        m_dbHelper.submitRecords(Arrays.asList(resourceMetadata));
                    }
                    shouldNotify = setDownloadState(resourceInfo, DownloadState.LOCAL, downloadReason);
                } else {
                    if (resourceInfo.getDownloadState().isLocal())
                        shouldNotify = setDownloadState(resourceInfo, DownloadState.NEW_VERSION_AVAILABLE, downloadReason);
                    else
                        shouldNotify = setDownloadState(resourceInfo, DownloadState.REMOTE, downloadReason);
                }
            }

            // A successful install whose state didn't change, including one for a resource with no
            // record, has its files marked for deletion.
            if (success && !shouldNotify) {
                ResourceManager.getInstance().markResourceForDeletion(resourceId);
            }
        }

        if (shouldNotify) {
            this.fireResourceInfoUpdated(resourceId);
        }

        return shouldNotify;
    }

    /**
     * Sets the resource to REMOTE and marks its files for deletion, only when the helper reports a
     * change. The marking happens inside the lock, so it pairs with the state write.
     */
    public boolean tryUninstallResource(String resourceId) {
        boolean shouldNotify;
        synchronized (this) {
            shouldNotify = false;
            ResourceInfo resourceInfo = getResourceInfo(resourceId, ResourceFieldSet.RESOURCE_ID);
            if (resourceInfo != null) {
                shouldNotify = setDownloadState(resourceInfo, DownloadState.REMOTE, DownloadReason.USER);
            }

            if (shouldNotify) {
                ResourceManager.getInstance().markResourceForDeletion(resourceId);
            }
        }

        if (shouldNotify) {
            this.fireResourceInfoUpdated(resourceId);
        }

        return shouldNotify;
    }

    public synchronized boolean startUpdatingLibrary() {
        return startUpdatingLibrary(LibraryUpdateKind.NORMAL, false);
    }

    public synchronized boolean startUpdatingLibrary(LibraryUpdateKind updateKind) {
        return startUpdatingLibrary(updateKind, false);
    }

    /**
     * Records the requested kind, then starts a task if none is running, or queues a NORMAL update
     * behind a running LIGHT one. Returns false when offline, or when a task is running and the
     * queueing case doesn't apply.
     */
    public synchronized boolean startUpdatingLibrary(LibraryUpdateKind updateKind, boolean abortExistingUpdate) {
        verifyNotClosed();

        // Only ever escalates: null takes any kind, LIGHT is replaced by NORMAL, and NORMAL is
        // never downgraded. This happens before the connectivity check, so a reconnect can repeat
        // the request.
        if (m_largestUpdateRequested == null || (m_largestUpdateRequested == LibraryUpdateKind.LIGHT && updateKind == LibraryUpdateKind.NORMAL)) {
            m_largestUpdateRequested = updateKind;
        }

        // An offline request counts as a failed update, which makes the reconnect handler retry
        // with m_largestUpdateRequested.
        if (!m_networkMonitor.isConnected()) {
            m_lastLibraryUpdateSucceeded = false;
            return false;
        }

        boolean startedUpdate = false;
        if (abortExistingUpdate) {
            // Cancelling sets m_updateTask to null, so the check below then starts a fresh task of
            // the requested kind.
            cancelLibraryUpdate();
        }
        if (!isUpdating()) {
            m_updateTask = OurAsyncTask.execute(new UpdateTask(updateKind));
            startedUpdate = true;
        } else if (updateKind == LibraryUpdateKind.NORMAL && m_updateTask.getUpdateKind() == LibraryUpdateKind.LIGHT) {
            m_updateTask.executeUpdateWhenCompleted(updateKind);
            startedUpdate = true;
        }

        // Once a NORMAL update has ever been requested, every call re-arms the timed caller
        // through callSoon, as its own runnable also does.
        if (m_largestUpdateRequested == LibraryUpdateKind.NORMAL) {
            // Update the timer for full updates
            m_updateCaller.callSoon();
        }

        return startedUpdate;
    }

    public void updateCustomMetadataForItem(CustomMetadataSyncItem item) {
        verifyNotClosed();
        // Listeners hear about the item id only when the helper reports a change.
        boolean updated = m_dbHelper.updateCustomMetadataForItem(item);
        if (updated) {
            fireResourceInfoUpdated(item.getId());
        }
    }

    public void deleteCustomMetadataItemWithId(String customMetadataItemId) {
        boolean updated = m_dbHelper.deleteCustomMetadataItemWithId(customMetadataItemId);
        if (updated) {
            fireResourceInfoUpdated(customMetadataItemId);
        }
    }

    public static ResourceInfo createResourceInfoFromRecord(Cursor cursor, ResourceFieldSet fields) {
        return LibraryCatalogDatabaseHelper.createResourceInfoFromRecord(cursor, fields);
    }

    public List<String> getAudioSourceResourceIds(String resourceId) {
        verifyNotClosed();
        return m_dbHelper.getAudioSourceResourceIds(resourceId);
    }

    /**
     * Run by setLastUse after each last-use write; while it is null, nothing runs.
     */
    private Runnable m_refreshRecentSortCallback;
    public void setRefreshRecentSortCallback(Runnable callback) {
        m_refreshRecentSortCallback = callback;
    }
    public List<ResourceInfo> getAssociatedMediaResourceInfos(String associatedMedia, ResourceFieldSet fields) {
        verifyNotClosed();
        return m_dbHelper.getAssociatedMediaResourceInfos(associatedMedia, fields);
    }

    public List<ResourceInfo> getAudioInfos(ResourceFieldSet fields) {
        verifyNotClosed();
        return m_dbHelper.getAudioInfos(fields);
    }

    public ImmutableList<String> getUserTags() {
        verifyNotClosed();
        return m_dbHelper.getUserTags();
    }

    public ImmutableList<Double> getUserRatings() {
        verifyNotClosed();
        return m_dbHelper.getUserRatings();
    }

    public ImmutableList<String> getAllSeries() {
        verifyNotClosed();
        return m_dbHelper.getAllSeries();
    }

    @Override
    public int getResourceCount()
    {
        return m_dbHelper.getResourceCount();
    }

    @Override
    public int addUserTag(String tag, List<String> resourceIds) {
        Preconditions.checkArgument(!StringUtility.isNullOrEmpty(tag) && !tag.contains(";"), "Invalid User tag");
        boolean apply = true;
        // Returns how many records the helper changed. Listeners and the custom metadata manager
        // are told only when at least one record changed.
        int added = m_dbHelper.applyUserTag(tag, resourceIds, apply);
        if (added > 0) {
            fireResourceInfoUpdated(resourceIds);
            CustomMetadataManager.getInstance().applyUserTag(tag, resourceIds, apply);
        }
        return added;
    }

    @Override
    public int removeUserTag(String tag, List<String> resourceIds) {
        boolean apply = false;
        // Same flow as addUserTag with apply false, but the tag is not validated here.
        int removed = m_dbHelper.applyUserTag(tag, resourceIds, apply);
        if (removed > 0) {
            fireResourceInfoUpdated(resourceIds);
            CustomMetadataManager.getInstance().applyUserTag(tag, resourceIds, apply);
        }
        return removed;
    }

    @Override
    public void optimizeDatabase() {
        m_dbHelper.optimizeDatabase();
    }

    /**
     * Writes full metadata under the catalog lock and skips the write if the work was cancelled.
     * The log and the notification follow outside the lock.
     */
    private void updateMetadata(List<String> resourceIds, List<ResourceMetadata> resourceMetadataSet, WorkState workState) {
        synchronized (this) {
            if (workState.isCancelled())
                return;

            m_dbHelper.submitRecords(resourceMetadataSet);
        }

        Log.i(TAG, "Updated metadata: " + Joiner.on(", ").join(resourceIds));

        // Notify the resource info was updated, only after updating the state and outside of the syncLock
        fireResourceInfoUpdated(resourceIds);
    }

    /**
     * Requests cancellation without interrupting and forgets the task at once. The task's
     * onPostExecute then sees it was cancelled and leaves m_updateTask alone, so a newer task
     * stored there is not cleared.
     */
    private synchronized boolean cancelLibraryUpdate() {
        verifyNotClosed();
        if (isUpdating()) {
            m_updateTask.cancel(false);
            m_updateTask = null;
            return true;
        }
        return false;
    }

    /**
     * Requires the info to include RESOURCE_ID. The record id and the resource id both go to the
     * helper, whose boolean says whether listeners should be told.
     */
    private boolean setDownloadState(ResourceInfo resourceInfo, DownloadState downloadState, DownloadReason downloadReason) {
        verifyNotClosed();
        if (!resourceInfo.fields().hasField(ResourceField.RESOURCE_ID)) {
            throw new IllegalArgumentException("info must contain resourceId");
        }
        boolean shouldNotify;

        shouldNotify = m_dbHelper.setDownloadState(resourceInfo.getRecordId(), resourceInfo.getResourceId(), downloadState, downloadReason);
        // No need to update the copy stored in the object, since it will be thrown away.
        return shouldNotify;
    }

    /**
     * Lowercases in Locale.US and turns underscores and spaces into hyphens, so LLS:My_Book 2
     * becomes lls:my-book-2. Both stub storage and id lookup use it, so any change affects both.
     */
    static String normalizeAlternateResourceId(String alternateResourceId) {
        return alternateResourceId.toLowerCase(Locale.US).replace('_', '-').replace(' ', '-');
    }

    /**
     * Reads every row into the list and closes the cursor, so callers have no cursor to manage.
     */
    private static List<IResourceInfo> toResourceInfos(Cursor cursor, ResourceFieldSet fields) {
        List<IResourceInfo> resourceInfos = Lists.newArrayListWithCapacity(cursor.getCount());
        while (cursor.moveToNext()) {
            IResourceInfo resourceInfo = createResourceInfoFromRecord(cursor, fields);
            resourceInfos.add(resourceInfo);
        }
        cursor.close();
        return resourceInfos;
    }

    private List<ResourceInfo> getResourceInfos(CommonResourceType resourceType, String includedDataType) {
        verifyNotClosed();

        return m_dbHelper.getResourceInfos(resourceType, includedDataType);
    }

    /**
     * Writes the date to the helper, then runs the recent-sort callback if one is set.
     */
    private void setLastUse(String resourceId, Date lastUse) {
        verifyNotClosed();

        m_dbHelper.setLastUse(resourceId, lastUse);
        if (m_refreshRecentSortCallback != null) {
            m_refreshRecentSortCallback.run();
        }
    }

    /**
     * Called from the task's onPreExecute, onProgressUpdate and onPostExecute.
     */
    private void fireLibraryCatalogUpdated(LibraryCatalogUpdateState state, LibraryCatalogUpdateProgress progress) {
        for (LibraryCatalogUpdateListener listener : getListenersToUpdate()) {
            listener.onLibraryCatalogUpdated(state, progress);
        }
    }
    private void fireResourceInfoUpdated(String resourceId) {
        fireResourceInfoUpdated(Lists.newArrayList(resourceId));
    }

    /**
     * Every resource change clears both id caches, since a new or removed record can change how
     * any id normalizes or which alternate id wins.
     */
    private void fireResourceInfoUpdated(List<String> resourceIds) {
        m_resourceIdToAlternateResourceId.clear();
        m_alternateResourceIdToResourceId.clear();
        for (LibraryCatalogUpdateListener listener : getListenersToUpdate()) {
            listener.onResourceInfoUpdated(resourceIds);
        }
    }

    private List<LibraryCatalogUpdateListener> getListenersToUpdate() {
        List<LibraryCatalogUpdateListener> listenersToUpdate;
        synchronized (m_updateListeners) {
            listenersToUpdate = Lists.newArrayList(m_updateListeners);
        }
        return listenersToUpdate;
    }

    /**
     * Throws IllegalStateException once m_closed is set.
     */
    private void verifyNotClosed() {
        if (m_closed) {
            throw new IllegalStateException();
        }
    }
    
    /**
     * One library update run. It fetches title stubs, works out what to add, update, download and
     * delete, applies stubs and deletions, fetches full metadata in NORMAL runs, then flags
     * installed resources that have newer versions. A cancellation check follows each step.
     * Database writes take the catalog lock one step or batch at a time, so other catalog calls
     * can proceed between them.
     */
    @KeepForProguard
    private class UpdateTask extends OurAsyncTask<Void, Void, Boolean> {
        private LibraryUpdateKind m_updateKind;
        /**
         * A NORMAL kind queued by startUpdatingLibrary while this LIGHT task runs; onPostExecute
         * starts it.
         */
        private LibraryUpdateKind m_updateKindToExecuteWhenCompleted;
        /**
         * Resources handled so far by deleteMetadata and downloadMetadata. Together with
         * m_resourcesToProcessCount it forms the reported progress.
         */
        private int m_processedResourceCount;
        private int m_resourcesToProcessCount;

        /**
         * Result of the title request: an ETag plus a title list that may be null.
         */
        private ResourceTitlesResult m_resourceTitlesResult;
        private List<ResourceTitleMetadata> m_resourcesMetadataStubsToAdd;
        private List<ResourceTitleMetadata> m_resourcesMetadataStubsToUpdate;
        private List<String> m_resourcesMetadataToDownload;
        /**
         * Maps resource id to metadata version for stored records missing from the server's title
         * list. The versions locate the cover images to remove.
         */
        private Map<String, String> m_resourcesAndVersionsToDelete;
        /**
         * Times the whole task, from construction to onPostExecute.
         */
        private Stopwatch m_swTotal;

        public UpdateTask(LibraryUpdateKind updateKind) {
            m_updateKind = updateKind;
            m_swTotal = Stopwatch.createStarted();
        }

        @Override
        public void onPreExecute() {
            // Listeners hear UPDATE_STARTING with both counters still zero, before any background
            // work begins.
            LibraryCatalog.this.fireLibraryCatalogUpdated(LibraryCatalogUpdateState.UPDATE_STARTING, getProgress());
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Log.i(TAG, "Updating library " + m_updateKind);
            Stopwatch sw = Stopwatch.createStarted();

            // Only NORMAL runs refresh license data first; a failed refresh ends the run as
            // failed.
            if (m_updateKind == LibraryUpdateKind.NORMAL) {
                boolean success = LicenseManager.getInstance().updateLicensesData();
                if (!success)
                    return false;

                Log.i(TAG, "m_resourceManager.updateLicensesData() " + sw.elapsed(TimeUnit.MILLISECONDS));

                if (this.isCancelled())
                    return false;
            }

            // Download the metadata
            sw.reset().start();
            // A null title result fails the run.
            boolean downloadSuccess = downloadResourcesAndTitles();
            if (!downloadSuccess) {
                return false;
            }
            Log.i(TAG, "downloadResourcesAndTitles() " + sw.elapsed(TimeUnit.MILLISECONDS));

            sw.reset().start();
            computeResourcesMetadataToProcess();
            Log.i(TAG, "computeResourcesMetadataToProcess() " + sw.elapsed(TimeUnit.MILLISECONDS));

            if (this.isCancelled())
                return false;

            // The ETag is saved only when a title list came back and, if anything was processed,
            // every deletion batch succeeded. Otherwise the next run asks with the old ETag and
            // reconciles again.
            boolean updatedStubs = (m_resourceTitlesResult.getResourceTitles() != null);
            // Decided from the progress object built from the counts computed above. When it
            // reports nothing, the stub, delete and download steps are all skipped.
            boolean processedResources = getProgress().getResourcesToUpdate() != 0;
            if (processedResources) {

                // Publishes the totals before any work starts, so listeners see progress from
                // zero.
                publishProgress();
                if (this.isCancelled())
                    return false;

                sw.reset().start();
                submitMetadataStubs();
                Log.i(TAG, "submitMetadataStubs() " + sw.elapsed(TimeUnit.MILLISECONDS));

                if (this.isCancelled())
                    return false;
                sw.reset().start();
                updatedStubs &= deleteMetadata();
                Log.i(TAG, "deleteMetadata() " + sw.elapsed(TimeUnit.MILLISECONDS));

                if (this.isCancelled())
                    return false;
            }
            if (updatedStubs) {
                m_dbHelper.setETag(m_resourceTitlesResult.getETag());
            }

            // Download the full metadata
            if (processedResources && m_updateKind == LibraryUpdateKind.NORMAL) {
                sw.reset().start();
                downloadMetadata();
                Log.i(TAG, "downloadMetadata() " + sw.elapsed(TimeUnit.MILLISECONDS));

                if (this.isCancelled())
                    return false;
            }

            if (this.isCancelled()) {
                return false;
            }

            // Checks installed files against catalog versions only in NORMAL runs, after the
            // metadata download may have brought newer file URLs.
            if (m_updateKind == LibraryUpdateKind.NORMAL) {
                sw.reset().start();
                computeResourcesToUpdate();
                Log.i(TAG, "computeResourcesToUpdate() " + sw.elapsed(TimeUnit.MILLISECONDS));

                if (this.isCancelled())
                    return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            LibraryCatalog.this.fireLibraryCatalogUpdated(LibraryCatalogUpdateState.UPDATE_PROGRESSING, getProgress());
        }

        @Override
        public void onPostExecute(Boolean downloadSuccess) {
            boolean cancelled;
            // A cancelled task has already been detached by cancelLibraryUpdate, so it must not
            // clear m_updateTask or overwrite the success flag, which may now belong to a newer
            // task.
            synchronized (LibraryCatalog.this) {
                cancelled = this.isCancelled();
                if (!cancelled) {
                    LibraryCatalog.this.m_updateTask = null;
                    LibraryCatalog.this.m_lastLibraryUpdateSucceeded = downloadSuccess;
                }
            }

            // Notify listeners this update finished
            if (cancelled) {
                // A cancelled task still reports UPDATE_CANCELLED, so listeners get exactly one
                // final state per task.
                LibraryCatalog.this.fireLibraryCatalogUpdated(LibraryCatalogUpdateState.UPDATE_CANCELLED, getProgress());
            } else if (downloadSuccess) {
                LibraryCatalog.this.fireLibraryCatalogUpdated(LibraryCatalogUpdateState.UPDATE_SUCCEEDED, getProgress());
            } else {
                LibraryCatalog.this.fireLibraryCatalogUpdated(LibraryCatalogUpdateState.UPDATE_FAILED, getProgress());
            }

            // Execute the updateKindToExecuteWhenCompleted, if requested and this task was not cancelled.
            synchronized (LibraryCatalog.this) {
                // The queued NORMAL update starts only after the outcome has been announced, and
                // never from a cancelled task.
                if (!this.isCancelled() && m_updateKindToExecuteWhenCompleted != null) {
                    LibraryCatalog.this.startUpdatingLibrary(m_updateKindToExecuteWhenCompleted);
                }
            }
            Log.i(TAG, "Update task completed postExecute " + m_swTotal.elapsed(TimeUnit.MILLISECONDS));
        }

        /**
         * Builds a new snapshot of the two counters on each call.
         */
        public LibraryCatalogUpdateProgress getProgress() {
            return new LibraryCatalogUpdateProgress(m_processedResourceCount, m_resourcesToProcessCount);
        }

        public LibraryUpdateKind getUpdateKind() {
            return m_updateKind;
        }

        /**
         * Only the last queued kind is kept.
         */
        public void executeUpdateWhenCompleted(LibraryUpdateKind updateKind) {
            m_updateKindToExecuteWhenCompleted = updateKind;
        }

        /**
         * Asks the service for title metadata, sending the stored ETag, plus a filter query and
         * registration id when the user opted into the filtered library. Returns whether a result
         * came back.
         */
        private boolean downloadResourcesAndTitles() {
            LibraryService service = new LibraryService();
            try {
                // queryParam is null unless required
                Context context = ApplicationUtility.getApplicationContext();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The opt-in preference defaults to off, in which case no query or registration id
                // is sent.
                boolean shouldSubscribeToFilteredLibrary = preferences.getBoolean("OPTIONAL_LIBRARY_FILTER", false);
                String queryParam = (shouldSubscribeToFilteredLibrary) ?
                        CommonLogosServices.getProductConfiguration().getOptionalLibraryFilter().filterQueryParam :
                        null;

                Integer registrationId = null;
                if (queryParam != null) {
                    int id =  CommonLogosServices.getRegistrationManager().getAppRegistrationId();
                    // A value of -1 means there is no registration id, so the request goes without
                    // one.
                    if( id != -1) {
                        registrationId = id;
                    }
                }
                m_resourceTitlesResult = service.getResourceTitleMetadata(
                        m_dbHelper.getETag(), queryParam, registrationId == null? null: registrationId.toString());
            } finally {
                service.close();
            }

            return (m_resourceTitlesResult != null);
        }

        /**
         * Sorts server titles against stored records. Unknown ids become stubs to add and ids
         * whose version differs become stubs to update; both also join the download list. Stored
         * ids missing from the server list go to the delete map, and ids flagged for refresh are
         * downloaded whatever their version. For stored {A:v1, B:v1, C:v1}, server {A:v1, B:v2,
         * D:v1} and nothing flagged: add D, update B, download [B, D], delete {C}, total 3.
         */
        private void computeResourcesMetadataToProcess() {
            Stopwatch sw = Stopwatch.createStarted();
            List<String> resourcesNeedingRefresh = Lists.newArrayList();
            Set<String> resourcesNeedingRefreshSet = Sets.newHashSet();
            Map<String, String> installedResources = null;

            // Both database reads happen under the catalog lock; the comparison after it runs
            // without the lock.
            synchronized (LibraryCatalog.this) {
                if (m_resourceTitlesResult.getResourceTitles() != null)
                {
                    installedResources = m_dbHelper.getResourcesAndMetadataVersions();
                    Log.i(TAG, "db.getR&V " + sw.elapsed(TimeUnit.MILLISECONDS));
                }
                if (this.isCancelled())
                    return;
                // Only NORMAL runs look at records flagged for refresh; LIGHT runs leave the flags
                // in place.
                if (m_updateKind == LibraryUpdateKind.NORMAL) {
                    sw.reset().start();
                    resourcesNeedingRefresh = m_dbHelper.getSortedResourcesNeedingRefresh();
                    resourcesNeedingRefreshSet = Sets.newHashSet(resourcesNeedingRefresh);
                    Log.i(TAG, "db.getNeedingRefreshSorted " + sw.elapsed(TimeUnit.MILLISECONDS));
                }
            }

            if (this.isCancelled())
                return;

            m_resourcesMetadataStubsToAdd = Lists.newArrayList();
            m_resourcesMetadataStubsToUpdate = Lists.newArrayList();
            m_resourcesMetadataToDownload = Lists.newArrayList();
            m_resourcesAndVersionsToDelete = Maps.newHashMap();


            sw.reset().start();
            if (installedResources != null) {
                for (ResourceTitleMetadata resource : m_resourceTitlesResult.getResourceTitles()) {
                    if (this.isCancelled())
                        return;

                    // A flagged id is downloaded but gets no stub, even when the server's version
                    // differs.
                    if (resourcesNeedingRefreshSet.contains(resource.resourceId)) {
                        m_resourcesMetadataToDownload.add(resource.resourceId);
                    } else {
                        if (!installedResources.containsKey(resource.resourceId)) {
                            m_resourcesMetadataStubsToAdd.add(resource);
                            m_resourcesMetadataToDownload.add(resource.resourceId);
                        } else if (!installedResources.get(resource.resourceId).equals(resource.version)) {
                            m_resourcesMetadataStubsToUpdate.add(resource);
                            m_resourcesMetadataToDownload.add(resource.resourceId);
                        }
                    }

                    // Removing every listed id leaves only the records the server didn't list,
                    // which become the delete map.
                    installedResources.remove(resource.resourceId);
                }

                m_resourcesAndVersionsToDelete = installedResources;
            } else {
                // With no title list, nothing is added or deleted, and only flagged records are
                // downloaded, in the helper's sorted order.
                m_resourcesMetadataToDownload = resourcesNeedingRefresh;
            }
            Log.i(TAG, "computing " + sw.elapsed(TimeUnit.MILLISECONDS));

            // New stubs get a sort title, an alternate id and search text before they are stored;
            // stubs to update are stored as they came.
            if (m_resourcesMetadataStubsToAdd.size() != 0) {
                sw.reset().start();
                for (ResourceTitleMetadata resourceTitleMetadata : m_resourcesMetadataStubsToAdd) {
                    if (this.isCancelled()) {
                        return;
                    }
                    resourceTitleMetadata.sortTitle = SortTitleUtility.createSortTitle(resourceTitleMetadata.title);
                }
                Log.i(TAG, "stub sortTitles " + sw.elapsed(TimeUnit.MILLISECONDS));

                sw.reset().start();
                for (ResourceTitleMetadata resourceTitleMetadata : m_resourcesMetadataStubsToAdd) {
                    if (this.isCancelled()) {
                        return;
                    }
                    // Must stay identical to the normalization used in lookups, or
                    // normalizeToActualResourceId won't find these ids by their alternate form.
                    resourceTitleMetadata.resourceIdAsAlternate = LibraryCatalog.normalizeAlternateResourceId(resourceTitleMetadata.resourceId);
                }
                Log.i(TAG, "stub resourceIdAsAlternate " + sw.elapsed(TimeUnit.MILLISECONDS));

                sw.reset().start();
                for (ResourceTitleMetadata resourceTitleMetadata : m_resourcesMetadataStubsToAdd) {
                    if (this.isCancelled())
                        return;
                    resourceTitleMetadata.searchText = LibraryCatalogDatabaseHelper.createSearchText(resourceTitleMetadata);
                }
                Log.i(TAG, "stub searchText " + sw.elapsed(TimeUnit.MILLISECONDS));
            }

            // The progress total counts both downloads and deletions; in the example above it is 2
            // plus 1, so 3.
            m_resourcesToProcessCount = m_resourcesMetadataToDownload.size() + m_resourcesAndVersionsToDelete.keySet().size();

            Log.i(TAG, "Compared new resource versions metadata for update kind " + m_updateKind +
                    ": StubsToAdd=" + m_resourcesMetadataStubsToAdd.size() +
                    ": StubsToUpdate=" + m_resourcesMetadataStubsToUpdate.size() +
                    ", ToDownload=" + m_resourcesMetadataToDownload.size() +
                    ", ToDelete=" + m_resourcesAndVersionsToDelete.size());
        }

        /**
         * For each installed resource, compares the installed version with the one in its catalog
         * file URL, as strings, and flags the record NEW_VERSION_AVAILABLE when the catalog's
         * version sorts higher. Records missing from the catalog or without a parsable version are
         * skipped. For installed v1:5 and catalog v1:6, the record is flagged.
         */
        private void computeResourcesToUpdate() {
            Map<String, String> installedResources = ResourceManager.getInstance().getInstalledResourceVersions();
            for (Map.Entry<String, String> installedResource : installedResources.entrySet()) {
                String resourceId = installedResource.getKey();
                String currentVersion = installedResource.getValue();

                ResourceInfo resourceInfo = getResourceInfo(resourceId, new ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.RESOURCE_FILE_URL));
                if (resourceInfo != null) {
                    String latestVersion = tryParseResourceVersion(resourceInfo.getResourceFileUri());
                    if (!Strings.isNullOrEmpty(latestVersion)) {
                        if (latestVersion.compareTo(currentVersion) > 0) {
                            Log.i(TAG, "New version available for downloaded resource: " + resourceId + " - installed = " + currentVersion + " - available = " + latestVersion);
                            setDownloadState(resourceInfo, DownloadState.NEW_VERSION_AVAILABLE, DownloadReason.USER);
                        }
                    }
                }
            }
        }

        /**
         * Deletes records in batches of 1000, each under its own lock hold. For a deleted batch,
         * resources are marked for deletion inside the lock, then cover images and thumbnails are
         * removed and listeners told outside it. Progress advances by the batch size whether or
         * not the batch was deleted; returns false if cancelled or if any batch failed.
         */
        private boolean deleteMetadata() {
            boolean success = true;
            for (List<String> resourceIdsBatch : Iterables.partition(m_resourcesAndVersionsToDelete.keySet(), 1000)) {
                if (this.isCancelled())
                    return false;

                boolean batchDeleted;
                synchronized (LibraryCatalog.this) {
                    // Checked again after taking the lock, since the task may have been cancelled
                    // while it waited.
                    if (this.isCancelled())
                        return false;

                    batchDeleted = m_dbHelper.deleteRecords(resourceIdsBatch);
                    if (batchDeleted) {
                        Log.i(TAG, "Deleted metadata: " + Joiner.on(", ").join(resourceIdsBatch));

                        for (String resourceId : resourceIdsBatch) {
                            ResourceManager.getInstance().markResourceForDeletion(resourceId);
                        }
                    } else {
                        success = false;
                        Log.w(TAG, "Couldn't delete metadata: " + Joiner.on(", ").join(resourceIdsBatch));
                    }
                }

                if (batchDeleted) {
                    for (String resourceId : resourceIdsBatch) {
                        // The stored metadata version selects which cover image and thumbnail
                        // files are removed.
                        FileUtility.deleteRecursively(CoverImageUtility.getCoverImageFile(resourceId, m_resourcesAndVersionsToDelete.get(resourceId)));
                        FileUtility.deleteRecursively(CoverImageUtility.getCoverImageThumbnailFile(resourceId, m_resourcesAndVersionsToDelete.get(resourceId)));
                    }
                    LibraryCatalog.this.fireResourceInfoUpdated(resourceIdsBatch);
                }
                m_processedResourceCount += resourceIdsBatch.size();

                if (this.isCancelled())
                    return false;

                publishProgress();
            }

            return success;
        }

        /**
         * Stores new and changed stubs in one helper call under the lock, then notifies listeners
         * of all their ids in a single call.
         */
        private void submitMetadataStubs() {
            Stopwatch sw = Stopwatch.createStarted();
            synchronized (LibraryCatalog.this) {
                if (this.isCancelled())
                    return;
                m_dbHelper.submitRecordTitleStubs(Iterables.concat(m_resourcesMetadataStubsToAdd, m_resourcesMetadataStubsToUpdate));
                Log.i(TAG, "submitMetadataStubs to dbHelper " + sw.elapsed(TimeUnit.MILLISECONDS));
            }
            Log.i(TAG, "Added " + m_resourcesMetadataStubsToAdd.size() + ", updated " + m_resourcesMetadataStubsToUpdate.size() + ", metadata stubs");

            sw.reset().start();

            // Notify the resource info was added, only after adding the metadata stub and outside of the syncLock
            int count = m_resourcesMetadataStubsToAdd.size() + m_resourcesMetadataStubsToUpdate.size();
            List<String> added = Lists.newArrayListWithCapacity(count);
            for (ResourceTitleMetadata resourceTitleMetadata : m_resourcesMetadataStubsToAdd) {
                added.add(resourceTitleMetadata.resourceId);
            }
            for (ResourceTitleMetadata resourceTitleMetadata : m_resourcesMetadataStubsToUpdate) {
                added.add(resourceTitleMetadata.resourceId);
            }

            LibraryCatalog.this.fireResourceInfoUpdated(added);
            Log.i(TAG, "submitMetadataStubs fireResourceInfoUpdated " + sw.elapsed(TimeUnit.MILLISECONDS));
        }

        /**
         * Fetches full metadata in batches of 100 through one service instance and stores each
         * batch through updateMetadata. A batch that comes back null or empty is logged and
         * skipped but still counts toward progress. Returns false if any batch failed or the task
         * was cancelled.
         */
        private boolean downloadMetadata() {
            LibraryService service = new LibraryService();
            try {
                boolean success = true;
                for (List<String> resourceIdsBatch : Iterables.partition(m_resourcesMetadataToDownload, 100)) {
                    if (this.isCancelled())
                        return false;

                    List<ResourceMetadata> resourceMetadataSet = service.getResourceMetadata(resourceIdsBatch);
                    if (resourceMetadataSet == null || resourceMetadataSet.size() == 0) {
                        success = false;
                        Log.w(TAG, "Couldn't download metadata: " + Joiner.on(", ").join(resourceIdsBatch));
                    } else {
                        if (this.isCancelled()) {
                            return false;
                        }
                        // Passing the task's work state lets updateMetadata skip the write if the
                        // task was cancelled in the meantime.
                        updateMetadata (resourceIdsBatch, resourceMetadataSet, getWorkState());
                    }
                    m_processedResourceCount += resourceIdsBatch.size();

                    if (this.isCancelled())
                        return false;

                    publishProgress();
                }
                return success;
            } finally {
                service.close();
            }
        }
    }

    /**
     * Reacts only to changes in overall connectivity and ignores the Wi-Fi flags. Losing the
     * connection cancels a running update and marks it failed; regaining it restarts the largest
     * requested update if the last one didn't succeed.
     */
    private final NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener m_onNetworkConnectionChanged = new NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener() {
        @Override
        public void onNetworkConnectivityChanged(boolean hadConnection, boolean hasConnection, boolean hadWifiConnection, boolean hasWifiConnection) {
            boolean networkConnected = !hadConnection && hasConnection;
            boolean networkDisconnected = hadConnection && !hasConnection;

            if (networkDisconnected) {
                synchronized (LibraryCatalog.this) {
                    if (cancelLibraryUpdate()) {
                        Log.i(TAG, "Network disconnected while updating");
                        m_lastLibraryUpdateSucceeded = false;
                    } else {
                        // Losing the network while idle keeps the previous result, so a reconnect
                        // after a successful update starts nothing.
                        Log.i(TAG, "Network disconnected, lastSucceeded = " + m_lastLibraryUpdateSucceeded);
                    }
                }
            } else if (networkConnected) {
                synchronized (LibraryCatalog.this) {
                    // Needs both an earlier request and no recorded success.
                    // m_lastLibraryUpdateSucceeded starts false, so a request made while offline
                    // is carried out on reconnect.
                    if (m_largestUpdateRequested != null && !m_lastLibraryUpdateSucceeded) {
                            Log.i(TAG, "Network reconnected and we need to update");
                        startUpdatingLibrary(m_largestUpdateRequested);
                    }
                }
            }
        }
    };
}
