/*
 * Keeps user-defined resource collections in a local SQLite database and turns any collection,
 * stored or implicit, into a list of library record ids. Implicit collections are built on each
 * request from the library catalog's user tags, ratings and series, plus system collections set by
 * the caller. Evaluation goes from getResourceFilter, which turns a collection into include and
 * exclude rules, through a recursive set evaluation, and the results are cached in a map shared
 * under one lock and stamped with a version counter. Any change clears that cache and sends a
 * local broadcast. The inner repository maps the same tables to sync items for the JSON sync
 * service.
 */
package com.solvolio.commonlogos.resourcecollections;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.ConnectorProvider;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.LibraryCatalog;
import com.solvolio.digitallibrary.LibraryCatalogUpdateListener;
import com.solvolio.digitallibrary.LibraryCatalogUpdateProgress;
import com.solvolio.digitallibrary.LibraryCatalogUpdateState;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.sync.SyncLatestItemsResult;
import com.solvolio.sync.SyncSubmitResult;
import com.solvolio.sync.client.ISyncClientComponentsProvider;
import com.solvolio.sync.client.SyncClientComponents;
import com.solvolio.sync.client.SyncClientItemState;
import com.solvolio.sync.client.SyncClientRepository;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepository;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepositoryItemSchema;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepositoryUtility;
import com.solvolio.sync.webservice.JsonSyncService;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.Scope;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.android.OurSQLiteOpenHelper;
import com.solvolio.utility.android.ThreadUtility;
import com.solvolio.utility.data.IConnector;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Single instance, created eagerly in the static initializer; it also supplies its own sync
 * components to the sync framework.
 */
public final class ResourceCollectionsManager implements ISyncClientComponentsProvider {
    /**
     * Endpoint for the sync service; it is only parsed in initializeSyncClientComponents.
     */
    private static final String SYNC_URI;
    /**
     * Five statements, each with a single parameter bound to the collection id; together they
     * blank both query columns and remove every row from the four link tables for that collection.
     */
    private static final String[] SQL_CLEAR_COLLECTION_RULES;
    /**
     * Returned when work is cancelled, and also stored as the placeholder entry that stops cycles
     * during recursive evaluation.
     */
    private static final ImmutableList<Long> EMPTY_RECORD_ID_LIST;
    /**
     * Guards both the record-id cache and its version counter; every read and write of those two
     * fields is inside a block on this object.
     */
    private static final Object LOCK;
    /**
     * Formats a rating as a title with at most one fraction digit and no trailing zero, so 4.0
     * gives "4" and 3.5 gives "3.5".
     */
    private static final DecimalFormat RATING_FORMAT;
    private static final ResourceCollectionsManager s_instance;
    /**
     * Each method makes its own connector from this provider and closes it in a finally block, so
     * no connector is shared between calls.
     */
    private final ConnectorProvider m_databaseProvider;
    /**
     * Keyed by getCacheId of a collection; the values are evaluated record ids. It is filled only
     * by evaluateAndCacheResourceFilter.
     */
    private final Map<String, ImmutableList<Long>> m_collectionRecordsCache;
    /**
     * Incremented on every invalidation, so an evaluation that started before a change can tell
     * that its result is stale and skip caching it.
     */
    private int m_collectionRecordsCacheVersion;
    /**
     * Replaced as a whole by setSystemCollections and read without the lock, so readers see either
     * the old list or the new one.
     */
    private ImmutableList<ResourceCollectionInfo> m_systemCollections;
    /**
     * Kept in a field so that finalize can remove the same listener instance that the constructor
     * added.
     */
    private final LibraryCatalogUpdateListener m_libraryListener;
    
    public static ResourceCollectionsManager getInstance() {
        return ResourceCollectionsManager.s_instance;
    }
    
    /**
     * Runs as the first statement of the static initializer, before SYNC_URI, LOCK and the other
     * statics are assigned, so nothing reached from here may rely on them yet.
     */
    private ResourceCollectionsManager() {
        // Any resource info change clears the whole cache, because a null id is passed and any
        // collection may hold the affected records; catalog update progress is ignored.
        this.m_libraryListener = new LibraryCatalogUpdateListener() {
            @Override
            public void onResourceInfoUpdated(final List<String> affectedResourceIds) {
                ResourceCollectionsManager.this.onResourceCollectionsChanged(null, ResourceCollectionChangeReason.RESOURCE_INFO_CHANGED);
            }
            
            @Override
            public void onLibraryCatalogUpdated(final LibraryCatalogUpdateState state, final LibraryCatalogUpdateProgress progress) {
            }
        };
        Log.i("ResourceCollectionsManager", "Creating ResourceCollectionsManager singleton");
        this.m_databaseProvider = new ConnectorProvider(new ResourceCollectionsOpenHelper(ApplicationUtility.getApplicationContext()));
        this.m_collectionRecordsCache = Maps.newHashMap();
        this.m_systemCollections = ImmutableList.of();
        // Registering here is what ties cache invalidation to catalog changes for the lifetime of
        // the singleton.
        CommonLogosServices.getLibraryCatalog().addLibraryCatalogUpdateListener(this.m_libraryListener);
    }
    
    /**
     * Empty until setSystemCollections has been called.
     */
    public ImmutableList<ResourceCollectionInfo> getSystemResourceCollections() {
        return this.m_systemCollections;
    }
    
    /**
     * Each pair becomes a SYSTEM collection whose Title is the first value and whose Trait is the
     * second; for example ("A", "t") gives Title "A", Trait "t", IsSystem "true". Then the whole
     * cache is cleared and SYSTEM_COLLECTIONS_SET is broadcast.
     */
    public void setSystemCollections(final List<Pair<String, String>> collections) {
        final ImmutableList.Builder<ResourceCollectionInfo> builder = ImmutableList.builder();
        for (final Pair<String, String> collection : collections) {
            builder.add(new ResourceCollectionInfo(ResourceCollectionKind.SYSTEM, new ParametersDictionary(new String[] { "Title", collection.first, "Trait", collection.second, "IsSystem", "true" })));
        }
        this.m_systemCollections = builder.build();
        this.onResourceCollectionsChanged(null, ResourceCollectionChangeReason.SYSTEM_COLLECTIONS_SET);
    }
    
    /**
     * Must be called off the main thread. It returns the stored collections that are not
     * soft-deleted, sorted by title, and an empty list when there are none.
     */
    public List<ResourceCollectionInfo> getUserResourceCollections() {
        ThreadUtility.verifyThreadIsInBackground();
        final List<ResourceCollectionInfo> collections = Lists.newArrayList();
        final IConnector connector = this.m_databaseProvider.createConnector();
        try {
            // The column order here matches the indexes that readCollectionInfo reads (id, title,
            // exclude flag).
            final Cursor cursor = connector.executeReader("SELECT ResourceCollectionId, Title, ExcludeFromParallelResources FROM ResourceCollections where IsDeleted <> 1 ORDER BY Title;", new Object[0]);
            try {
                while (cursor.moveToNext()) {
                    collections.add(this.readCollectionInfo(cursor));
                }
            }
            finally {
                DatabaseUtility.closeQuietly(cursor);
            }
        }
        finally {
            connector.close();
        }
        return collections;
    }
    
    /**
     * Returns null when no row has this id or the row is marked deleted. The return inside the try
     * still runs both finally blocks, closing the cursor and then the connector.
     */
    public ResourceCollectionInfo getResourceCollection(final String resourceCollectionId) {
        ThreadUtility.verifyThreadIsInBackground();
        final IConnector connector = this.m_databaseProvider.createConnector();
        try {
            final Cursor cursor = connector.executeReader("SELECT ResourceCollectionId, Title, ExcludeFromParallelResources FROM ResourceCollections WHERE ResourceCollectionId = ? AND IsDeleted <> 1;", resourceCollectionId);
            try {
                if (cursor.moveToFirst()) {
                    return this.readCollectionInfo(cursor);
                }
            }
            finally {
                DatabaseUtility.closeQuietly(cursor);
            }
        }
        finally {
            connector.close();
        }
        return null;
    }
    
    /**
     * Order of the result: user collections by title, then system collections, then one TAG, one
     * RATING and one SERIES collection for each value the catalog reports. The implicit entries
     * are built fresh on every call.
     */
    public ImmutableList<ResourceCollectionInfo> getResourceCollections() {
        ThreadUtility.verifyThreadIsInBackground();
        final ImmutableList.Builder<ResourceCollectionInfo> builder = ImmutableList.builder();
        builder.addAll(this.getUserResourceCollections());
        builder.addAll(this.getSystemResourceCollections());
        final LibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();
        final List<String> tags = libraryCatalog.getUserTags();
        for (final String tag : tags) {
            builder.add(new ResourceCollectionInfo(ResourceCollectionKind.TAG, getParametersForImplicitTagCollection(tag)));
        }
        final List<Double> ratings = libraryCatalog.getUserRatings();
        for (final double rating : ratings) {
            builder.add(new ResourceCollectionInfo(ResourceCollectionKind.RATING, getParametersForImplicitRatingCollection(rating)));
        }
        final List<String> seriesList = libraryCatalog.getAllSeries();
        for (final String series : seriesList) {
            builder.add(new ResourceCollectionInfo(ResourceCollectionKind.SERIES, getParametersForImplicitSeriesCollection(series)));
        }
        return builder.build();
    }
    
    /**
     * Implicit kinds produce only include record ids from a catalog lookup. User collections read
     * their row, their resource links and their collection links inside one transaction, and get
     * both include and exclude rules. Any throwable is rethrown unchanged through sneakyThrow.
     */
    ResourceFilter getResourceFilter(final ResourceCollectionInfo collectionInfo, final ImmutableMap<String, ImmutableList<Long>> tagRecordIdsMap) {
        try {
            final ResourceFilter filter = new ResourceFilter();
            // The kind-specific parameters (Tag, Rating, Series, Trait) are parsed back from the
            // collection's name string.
            final ParametersDictionary params = new ParametersDictionary(collectionInfo.getName());
            final LibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();
            switch (collectionInfo.getKind()) {
                case TAG: {
                    final String tag = params.get("Tag");
                    ImmutableList<Long> tagRecordIds;
                    // A precomputed tag map is used when it has the tag; otherwise the catalog is
                    // asked. The package-level caller passes an empty map, so the catalog path is
                    // taken there.
                    if (tagRecordIdsMap != null && tagRecordIdsMap.containsKey(tag)) {
                        tagRecordIds = tagRecordIdsMap.get(tag);
                    }
                    else {
                        tagRecordIds = libraryCatalog.getRecordIdsByUserTag(tag);
                    }
                    final ResourceFilterRules rules = new ResourceFilterRules();
                    rules.setRecordIds(tagRecordIds);
                    filter.setIncludeRules(rules);
                    break;
                }
                case RATING: {
                    // The value was written with String.valueOf(double), for example "3.5", so it
                    // parses back to the same double.
                    final double rating = Double.parseDouble(params.get("Rating"));
                    final ResourceFilterRules rules = new ResourceFilterRules();
                    rules.setRecordIds(libraryCatalog.getRecordIdsByRating(rating));
                    filter.setIncludeRules(rules);
                    break;
                }
                case SERIES: {
                    final String series = params.get("Series");
                    final ResourceFilterRules rules = new ResourceFilterRules();
                    rules.setRecordIds(libraryCatalog.getRecordIdsBySeries(series));
                    filter.setIncludeRules(rules);
                    break;
                }
                case SYSTEM: {
                    final String systemTrait = params.get("Trait");
                    final ResourceFilterRules rules = new ResourceFilterRules();
                    rules.setRecordIds(libraryCatalog.getRecordIdsByTrait(systemTrait));
                    filter.setIncludeRules(rules);
                    break;
                }
                default: {
                    // Any other kind is accepted only if the collection exists as a stored row;
                    // otherwise it is rejected here.
                    if (!collectionInfo.exists()) {
                        throw new IllegalArgumentException("Unhandled collection kind");
                    }
                    final IConnector connector = this.m_databaseProvider.createConnector();
                    try {
                        // The transaction also covers the record-id write-backs that
                        // updateRecordIds may make while the links are read.
                        final Scope connectorScope = connector.beginTransaction();
                        try {
                            final Cursor cursor = connector.executeReader("SELECT ResourceCollectionId, Title, IncludedLibraryCatalogQuery, ExcludedLibraryCatalogQuery FROM ResourceCollections WHERE ResourceCollectionId = ? AND IsDeleted <> 1;", collectionInfo.getCollectionId());
                            final boolean moveToFirst;
                            try {
                                // The result is kept so that the link queries below are skipped
                                // when the row is missing or deleted.
                                if (moveToFirst = cursor.moveToFirst()) {
                                    final ResourceFilterRules rules = new ResourceFilterRules();
                                    rules.setLibraryCatalogQuery(cursor.getString(2));
                                    filter.setIncludeRules(rules);
                                    final ResourceFilterRules rules2 = new ResourceFilterRules();
                                    rules2.setLibraryCatalogQuery(cursor.getString(3));
                                    filter.setExcludeRules(rules2);
                                }
                                else {
                                    // Empty rules on both sides keep later getIncludeRules and
                                    // getExcludeRules calls non-null, so the collection simply
                                    // evaluates to nothing.
                                    Log.w("ResourceCollectionsManager", "Collection for collectionId " + collectionInfo.getCollectionId() + " no longer exists; returning empty list");
                                    filter.setIncludeRules(new ResourceFilterRules());
                                    filter.setExcludeRules(new ResourceFilterRules());
                                }
                            }
                            finally {
                                DatabaseUtility.closeQuietly(cursor);
                            }
                            if (moveToFirst) {
                                // The mapping function starts with do/while, so it reads the row
                                // the cursor is already on before advancing; a null result is
                                // treated as no links.
                                List<Pair<Long, String>> includePairs = connector.executeScalar("SELECT IncludedRecordId, IncludedResourceId FROM IncludedResources WHERE ResourceCollectionId = ?;", new OurFunction<Cursor, List<Pair<Long, String>>>() {
                                    @Override
                                    public List<Pair<Long, String>> apply(final Cursor cursor) {
                                        final List<Pair<Long, String>> resources = Lists.newArrayList();
                                        do {
                                            final long recordId = cursor.getLong(0);
                                            final String resourceId = cursor.getString(1);
                                            // A record id read as 0 (which includes a NULL column
                                            // on SQLite cursors) becomes null, which marks a link
                                            // whose record is not yet resolved.
                                            resources.add(Pair.create(recordId != 0L ? Long.valueOf(recordId) : null, resourceId));
                                        } while (cursor.moveToNext());
                                        return resources;
                                    }
                                }, collectionInfo.getCollectionId());
                                if (includePairs == null) {
                                    includePairs = Collections.emptyList();
                                }
                                // Unresolved links get another catalog lookup, and any that
                                // resolve are written back to the table.
                                includePairs = this.updateRecordIds(includePairs, connector, FilterCondition.Included);
                                final List<Long> includeRecordIds = Lists.newArrayList();
                                final List<String> includeResourceIds = Lists.newArrayList();
                                // Resolved links go to record ids and unresolved ones to
                                // unavailable resource ids; links with neither value are dropped.
                                // For example [(12,"a"), (null,"b")] gives record ids [12] and
                                // unavailable ["b"].
                                for (final Pair<Long, String> pair : includePairs) {
                                    if (pair.first != null) {
                                        includeRecordIds.add(pair.first);
                                    }
                                    else {
                                        if (pair.second == null) {
                                            continue;
                                        }
                                        includeResourceIds.add(pair.second);
                                    }
                                }
                                filter.getIncludeRules().setRecordIds(includeRecordIds);
                                filter.getIncludeRules().setUnavailableResourceIds(includeResourceIds);
                                // IsDeleted refers to the joined ResourceCollections row, so
                                // soft-deleted included collections are left out.
                                final Cursor cursor2 = connector.executeReader("SELECT IncludedCollections.IncludedCollectionId, ResourceCollections.Title, ResourceCollections.ExcludeFromParallelResources FROM IncludedCollections JOIN ResourceCollections ON IncludedCollections.IncludedCollectionId=ResourceCollections.ResourceCollectionId WHERE IncludedCollections.ResourceCollectionId = ? and IsDeleted <> 1;", collectionInfo.getCollectionId());
                                try {
                                    final List<ResourceCollectionInfo> includeCollectionInfo = Lists.newArrayList();
                                    while (cursor2.moveToNext()) {
                                        includeCollectionInfo.add(this.readCollectionInfo(cursor2));
                                    }
                                    filter.getIncludeRules().setResourceCollections(includeCollectionInfo);
                                }
                                finally {
                                    DatabaseUtility.closeQuietly(cursor2);
                                }
                                // Same steps as the include side, run against the exclusion
                                // tables.
                                List<Pair<Long, String>> excludePairs = connector.executeScalar("SELECT ExcludedRecordId, ExcludedResourceId FROM ExcludedResources WHERE ResourceCollectionId = ?;", new OurFunction<Cursor, List<Pair<Long, String>>>() {
                                    @Override
                                    public List<Pair<Long, String>> apply(final Cursor cursor) {
                                        final List<Pair<Long, String>> resources = Lists.newArrayList();
                                        do {
                                            final long recordId = cursor.getLong(0);
                                            final String resourceId = cursor.getString(1);
                                            resources.add(Pair.create(recordId != 0L ? Long.valueOf(recordId) : null, resourceId));
                                        } while (cursor.moveToNext());
                                        return resources;
                                    }
                                }, collectionInfo.getCollectionId());
                                if (excludePairs == null) {
                                    excludePairs = Collections.emptyList();
                                }
                                excludePairs = this.updateRecordIds(excludePairs, connector, FilterCondition.Excluded);
                                final List<Long> excludeRecordIds = Lists.newArrayList();
                                final List<String> excludeResourceIds = Lists.newArrayList();
                                for (final Pair<Long, String> pair : excludePairs) {
                                    if (pair.first != null) {
                                        excludeRecordIds.add(pair.first);
                                    }
                                    else {
                                        if (pair.second == null) {
                                            continue;
                                        }
                                        excludeResourceIds.add(pair.second);
                                    }
                                }
                                filter.getExcludeRules().setRecordIds(excludeRecordIds);
                                filter.getExcludeRules().setUnavailableResourceIds(excludeResourceIds);
                                final Cursor excludedCollectionsCursor = connector.executeReader("SELECT ExcludedCollections. ExcludedCollectionId, ResourceCollections.Title, ResourceCollections.ExcludeFromParallelResources FROM ExcludedCollections JOIN ResourceCollections ON ExcludedCollections.ExcludedCollectionId=ResourceCollections.ResourceCollectionId WHERE ExcludedCollections.ResourceCollectionId = ? and IsDeleted <> 1;", collectionInfo.getCollectionId());
                                try {
                                    final List<ResourceCollectionInfo> excludeCollectionInfo = Lists.newArrayList();
                                    while (excludedCollectionsCursor.moveToNext()) {
                                        excludeCollectionInfo.add(this.readCollectionInfo(excludedCollectionsCursor));
                                    }
                                    filter.getExcludeRules().setResourceCollections(excludeCollectionInfo);
                                }
                                finally {
                                    DatabaseUtility.closeQuietly(excludedCollectionsCursor);
                                }
                            }
                            // Commits the reads together with any record ids written back by
                            // updateRecordIds.
                            connector.commitTransaction();
                        }
                        finally {
                            connectorScope.close();
                        }
                        break;
                    }
                    finally {
                        connector.close();
                    }
                }
            }
            return filter;
        }
        catch (final Throwable e) {
            // sneakyThrow never returns; writing it as a throw statement lets the compiler see
            // that this path ends.
            throw sneakyThrow(e);
        }
    }
    
    /**
     * Each top-level evaluation gets a fresh map for cycle detection and an empty tag map, so tags
     * are looked up in the catalog.
     */
    ImmutableList<Long> evaluateAndCacheResourceFilter(final WorkState state, final ResourceCollectionInfo collectionInfo) {
        return this.evaluateAndCacheResourceFilter(state, collectionInfo, Maps.newHashMap(), ImmutableMap.of());
    }
    
    /**
     * Steps: return empty if cancelled; return the shared cache entry if present; note the cache
     * version; evaluate; then store the result only if the work was not cancelled and the version
     * did not change. For example, a start at version 5 followed by setSystemCollections moving it
     * to 6 returns the result without caching it.
     */
    private ImmutableList<Long> evaluateAndCacheResourceFilter(final WorkState state, final ResourceCollectionInfo collectionInfo, final Map<String, ImmutableList<Long>> dictResultCache, final ImmutableMap<String, ImmutableList<Long>> tagRecordIdsMap) {
        if (state.isCancelled()) {
            return ResourceCollectionsManager.EMPTY_RECORD_ID_LIST;
        }
        final ImmutableList<Long> resultFromCache = this.tryGetCollectionRecordIdsFromCache(collectionInfo);
        if (resultFromCache != null) {
            return resultFromCache;
        }
        final int startCacheVersion;
        synchronized (ResourceCollectionsManager.LOCK) {
            startCacheVersion = this.m_collectionRecordsCacheVersion;
        }
        final ImmutableList<Long> result = this.evaluateResourceFilter(state, collectionInfo, dictResultCache, tagRecordIdsMap);
        // A cancelled evaluation may stop partway, so its result is never stored.
        if (!state.isCancelled()) {
            synchronized (ResourceCollectionsManager.LOCK) {
                // only cache the result if the cache wasn't invalidated while evaluating
                if (startCacheVersion == this.m_collectionRecordsCacheVersion) {
                    this.m_collectionRecordsCache.put(collectionInfo.getCacheId(), result);
                }
            }
        }
        return result;
    }
    
    /**
     * Lookup only; a missing entry returns null and the caller then evaluates.
     */
    private ImmutableList<Long> tryGetCollectionRecordIdsFromCache(final ResourceCollectionInfo collectionInfo) {
        synchronized (ResourceCollectionsManager.LOCK) {
            return this.m_collectionRecordsCache.get(collectionInfo.getCacheId());
        }
    }
    
    /**
     * Only stored collections use the shared cache and the per-call map. An empty placeholder is
     * put in first, so if A includes B and B includes A, evaluating A reaches B, finds A's
     * placeholder and adds nothing, so the recursion ends. Results are written only to the
     * per-call map here; the shared cache is written only at the top level.
     */
    private ImmutableList<Long> evaluateResourceFilter(final WorkState pState, final ResourceCollectionInfo collectionInfo, final Map<String, ImmutableList<Long>> dictResultCache, final ImmutableMap<String, ImmutableList<Long>> tagRecordIdsMap) {
        if (collectionInfo.exists()) {
            final ImmutableList<Long> cachedResult = this.tryGetCollectionRecordIdsFromCache(collectionInfo);
            if (cachedResult != null) {
                return cachedResult;
            }
            if (dictResultCache.containsKey(collectionInfo.getCollectionId())) {
                return dictResultCache.get(collectionInfo.getCollectionId());
            }
            // placeholder entry guards against collections that include each other
            dictResultCache.put(collectionInfo.getCollectionId(), ResourceCollectionsManager.EMPTY_RECORD_ID_LIST);
        }
        if (pState.isCancelled()) {
            return ResourceCollectionsManager.EMPTY_RECORD_ID_LIST;
        }
        final ResourceFilter filter = this.getResourceFilter(collectionInfo, tagRecordIdsMap);
        final ImmutableList<Long> result = this.evaluateResourceFilter(pState, filter, dictResultCache, tagRecordIdsMap);
        if (collectionInfo.exists()) {
            dictResultCache.put(collectionInfo.getCollectionId(), result);
        }
        return result;
    }
    
    /**
     * Iteration order of the hash set decides the list order, so callers get record ids in no
     * particular order.
     */
    private ImmutableList<Long> evaluateResourceFilter(final WorkState pState, final ResourceFilter filter, final Map<String, ImmutableList<Long>> dictResultCache, final ImmutableMap<String, ImmutableList<Long>> tagRecordIdsMap) {
        final Set<Long> recordIds = this.evaluateResourceFilterToSet(pState, filter, dictResultCache, tagRecordIdsMap);
        if (recordIds.size() == 0) {
            return ImmutableList.of();
        }
        return ImmutableList.<Long>builder().addAll(recordIds).build();
    }
    
    /**
     * Applied in this order: union of the included collections, plus the include query, minus the
     * excluded collections, minus the exclude query, plus the explicit include ids, minus the
     * explicit exclude ids. Example: included collection {1,2,3}, exclude query {2}, include ids
     * {2,5}, exclude ids {3} gives {1,3}, then {1,2,3,5}, then {1,2,5}. Explicit ids therefore
     * override both collections and queries.
     */
    private Set<Long> evaluateResourceFilterToSet(final WorkState pState, final ResourceFilter filter, final Map<String, ImmutableList<Long>> dictResultCache, final ImmutableMap<String, ImmutableList<Long>> tagRecordIdsMap) {
        if (pState.isCancelled()) {
            return Collections.emptySet();
        }
        final Set<Long> recordIds = Sets.newHashSet();
        for (final ResourceCollectionInfo collectionInfo : filter.getIncludeRules().getResourceCollections()) {
            if (pState.isCancelled()) {
                break;
            }
            recordIds.addAll(this.evaluateResourceFilter(pState, collectionInfo, dictResultCache, tagRecordIdsMap));
        }
        // Each stage checks for cancellation and returns an empty set rather than a partial one.
        if (pState.isCancelled()) {
            return Collections.emptySet();
        }
        final LibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();
        // A null or empty query is skipped, so a collection with no query adds no catalog matches.
        if (!StringUtility.isNullOrEmpty(filter.getIncludeRules().getLibraryCatalogQuery())) {
            recordIds.addAll(libraryCatalog.getRecordIdsMatchingQuery(StringUtility.emptyIfNull(filter.getIncludeRules().getLibraryCatalogQuery())));
        }
        if (pState.isCancelled()) {
            return Collections.emptySet();
        }
        for (final ResourceCollectionInfo collectionInfo : filter.getExcludeRules().getResourceCollections()) {
            if (pState.isCancelled()) {
                break;
            }
            recordIds.removeAll(this.evaluateResourceFilter(pState, collectionInfo, dictResultCache, tagRecordIdsMap));
        }
        if (pState.isCancelled()) {
            return Collections.emptySet();
        }
        if (!StringUtility.isNullOrEmpty(filter.getExcludeRules().getLibraryCatalogQuery())) {
            recordIds.removeAll(libraryCatalog.getRecordIdsMatchingQuery(StringUtility.emptyIfNull(filter.getExcludeRules().getLibraryCatalogQuery())));
        }
        if (pState.isCancelled()) {
            return Collections.emptySet();
        }
        recordIds.addAll(filter.getIncludeRules().getRecordIds());
        recordIds.removeAll(filter.getExcludeRules().getRecordIds());
        return recordIds;
    }
    
    /**
     * Undoes what the constructor set up: it unregisters the catalog listener and closes the
     * database provider.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            Log.i("ResourceCollectionsManager", "Finalizing ResourceCollectionsManager singleton");
            CommonLogosServices.getLibraryCatalog().removeLibraryCatalogUpdateListener(this.m_libraryListener);
            this.m_databaseProvider.close();
        }
        finally {
            super.finalize();
        }
    }
    
    @Override
    public List<SyncClientComponents> initializeSyncClientComponents() {
        final SyncClientRepository repository = new OurSyncClientRepository();
        final Uri syncUri = Uri.parse(ResourceCollectionsManager.SYNC_URI);
        // The anonymous TypeReference subclasses keep the generic item type at runtime, which
        // Jackson needs in order to deserialize the latest-items and submit results.
        final JsonSyncService.TypeReferenceFactory<ResourceCollectionSyncItem> typeReferenceFactory = new JsonSyncService.TypeReferenceFactory<ResourceCollectionSyncItem>() {
            @Override
            public TypeReference<SyncLatestItemsResult<ResourceCollectionSyncItem>> getLatestItemsType() {
                return new TypeReference<SyncLatestItemsResult<ResourceCollectionSyncItem>>() {};
            }
            
            @Override
            public TypeReference<SyncSubmitResult<ResourceCollectionSyncItem>> getSubmitItemsType() {
                return new TypeReference<SyncSubmitResult<ResourceCollectionSyncItem>>() {};
            }
        };
        // The service is given the repository's client id, so the two stay tied to the same client
        // identity.
        final JsonSyncService syncService = new JsonSyncService<ResourceCollectionSyncItem>(syncUri, repository.getClientId(), typeReferenceFactory);
        return Lists.newArrayList(new SyncClientComponents[] { new SyncClientComponents(repository, syncService) });
    }
    
    /**
     * Receivers register with LocalBroadcastManager for this action; the reason enum travels as a
     * Serializable extra under the reason key.
     */
    private void raiseResourceCollectionsChanged(final ResourceCollectionChangeReason reason) {
        final Intent intent = new Intent("ResourceCollectionsManager.ResourceCollectionsChanged");
        intent.putExtra("ResourceCollectionsManager.ResourceCollectionsChangedReason", reason);
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext());
        localBroadcastManager.sendBroadcast(intent);
    }
    
    /**
     * A null id clears the whole cache and any other id removes one entry; every call in this
     * class passes null. The version is bumped in both cases, and the broadcast is sent after the
     * lock is released.
     */
    private void onResourceCollectionsChanged(final String resourceCollectionId, final ResourceCollectionChangeReason reason) {
        synchronized (ResourceCollectionsManager.LOCK) {
            if (resourceCollectionId == null) {
                this.m_collectionRecordsCache.clear();
            }
            else {
                this.m_collectionRecordsCache.remove(resourceCollectionId);
            }
            ++this.m_collectionRecordsCacheVersion;
        }
        this.raiseResourceCollectionsChanged(reason);
    }
    
    /**
     * Expects columns in the order id, title, exclude flag; only the value 1 counts as excluded,
     * and any other value gives false.
     */
    private ResourceCollectionInfo readCollectionInfo(final Cursor cursor) {
        final String collectionId = cursor.getString(0);
        final String collectionName = cursor.getString(1);
        final boolean excluded = cursor.getInt(2) == 1;
        return new ResourceCollectionInfo(collectionId, collectionName, excluded);
    }
    
    /**
     * Returns a list of the same length and order as the input. Pairs that already have a record
     * id pass through. For the others the resource id is looked up in the catalog: if it is found,
     * the record id is written to every row in the matching table with that resource id, across
     * all collections, and the pair is returned resolved; if not, the pair is kept as it was.
     */
    private List<Pair<Long, String>> updateRecordIds(final List<Pair<Long, String>> resources, final IConnector connector, final FilterCondition condition) {
        final ILibraryCatalog catalog = LogosServices.getLibraryCatalog();
        final List<Pair<Long, String>> result = Lists.newArrayListWithCapacity(resources.size());
        for (final Pair<Long, String> resource : resources) {
            if (resource.first != null) {
                result.add(resource);
            }
            else {
                final ResourceInfo resourceInfo = (ResourceInfo)catalog.getResourceInfo(resource.second, ResourceFieldSet.NONE);
                if (resourceInfo == null) {
                    result.add(resource);
                }
                else {
                    connector.executeNonQuery((condition == FilterCondition.Included) ? "update IncludedResources set IncludedRecordId = ? where IncludedResourceId = ?;" : "update ExcludedResources set ExcludedRecordId = ? where ExcludedResourceId = ?;", resourceInfo.getRecordId(), resource.second);
                    result.add(Pair.create(Long.valueOf(resourceInfo.getRecordId()), resource.second));
                }
            }
        }
        return result;
    }
    
    private static ParametersDictionary getParametersForImplicitTagCollection(final String tag) {
        return new ParametersDictionary(new String[] { "Title", tag, "Tag", tag });
    }
    
    private static ParametersDictionary getParametersForImplicitRatingCollection(final double rating) {
        // The title is the formatted rating and the parameter is the raw double, so 4.0 gives
        // Title "4" and Rating "4.0".
        return new ParametersDictionary(new String[] { "Title", ResourceCollectionsManager.RATING_FORMAT.format(rating), "Rating", String.valueOf(rating) });
    }
    
    /**
     * Title and Series are both the series string itself.
     */
    private static ParametersDictionary getParametersForImplicitSeriesCollection(final String series) {
        return new ParametersDictionary(new String[] { "Title", series, "Series", series });
    }
    
    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves as it is, with
        // no wrapping and no conversion.
        throw (T)thrown;
    }
    
    static {
        // Must come first, because getInstance may be called as soon as the class is loaded; the
        // assignments after it are not yet made while the constructor runs.
        s_instance = new ResourceCollectionsManager();
        // The base service URI is concatenated directly with "sync", with no separator added.
        SYNC_URI = LogosBaseUri.getBaseUri().resourceCollectionsSyncService + "sync";
        SQL_CLEAR_COLLECTION_RULES = new String[] { "UPDATE ResourceCollections SET IncludedLibraryCatalogQuery=NULL, ExcludedLibraryCatalogQuery=NULL WHERE ResourceCollectionId=?;", "DELETE FROM IncludedResources WHERE ResourceCollectionId=?;", "DELETE FROM IncludedCollections WHERE ResourceCollectionId=?;", "DELETE FROM ExcludedResources WHERE ResourceCollectionId=?;", "DELETE FROM ExcludedCollections WHERE ResourceCollectionId=?;" };
        EMPTY_RECORD_ID_LIST = ImmutableList.of();
        LOCK = new Object();
        // DecimalFormat rounds to one fraction digit with its default rounding mode.
        RATING_FORMAT = new DecimalFormat("#.#");
    }
    
    /**
     * The constant names are spliced into table and column names in readCollectionOrResources, so
     * renaming a constant changes the SQL.
     */
    private enum FilterType
    {
        Resource, 
        Collection;
    }
    
    /**
     * Also spliced into SQL names, and used to pick between the Included and Excluded tables in
     * the update and insert statements.
     */
    private enum FilterCondition
    {
        Included, 
        Excluded;
    }
    
    /**
     * Maps rows of ResourceCollections and the four link tables to sync items for the base SQLite
     * sync repository.
     */
    private class OurSyncClientRepository extends SqliteSyncClientRepository<ResourceCollectionSyncItem>
    {
        private final SqliteSyncClientRepositoryItemSchema m_itemSchema;
        
        public OurSyncClientRepository() {
            // Names the table, id column, sync state, revision and deleted-flag columns that the
            // base class uses for its own bookkeeping.
            this.m_itemSchema = new SqliteSyncClientRepositoryItemSchema("ResourceCollections", "ResourceCollectionId", "SyncState", "SyncRevision", "IsDeleted");
        }
        
        @Override
        public String getUserReadableName() {
            return ApplicationUtility.getApplicationContext().getString(R.string.resource_collections);
        }
        
        @Override
        public String getDatabaseName() {
            return ResourceCollectionsManager.this.m_databaseProvider.getDatabaseName();
        }
        
        @Override
        protected IConnector createConnector() {
            return ResourceCollectionsManager.this.m_databaseProvider.createConnector();
        }
        
        @Override
        protected SqliteSyncClientRepositoryItemSchema getItemSchema() {
            return this.m_itemSchema;
        }
        
        @Override
        protected void createItem(final String itemId, final SyncClientItemState state) {
            final IConnector connector = ResourceCollectionsManager.this.m_databaseProvider.createConnector();
            try {
                connector.executeNonQuery("insert into ResourceCollections (ResourceCollectionId, SyncState, IsDeleted, ExcludeFromParallelResources)values (?,?, 1, 1)", this.getItemDatabaseId(itemId), state.getValue());
                if (connector.changes() != 1) {
                    throw new IllegalStateException("Failed to create resource use sync item");
                }
            }
            finally {
                connector.close();
            }
        }
        
        @Override
        protected ResourceCollectionSyncItem readItem(final String itemId) {
            final String databaseId = (String)this.getItemDatabaseId(itemId);
            ResourceCollectionSyncItem syncItem = null;
            final IConnector connector = ResourceCollectionsManager.this.m_databaseProvider.createConnector();
            try {
                final Cursor cursor = connector.executeReader("select Title, IncludedLibraryCatalogQuery, ExcludedLibraryCatalogQuery, SyncDate, ExcludeFromParallelResources, SyncRevision, IsDeleted from ResourceCollections where ResourceCollectionId = ?", databaseId);
                try {
                    if (cursor.moveToFirst()) {
                        syncItem = new ResourceCollectionSyncItem();
                        syncItem.setId(itemId);
                        syncItem.setTitle(cursor.getString(0));
                        syncItem.setIncludedQuery(cursor.getString(1));
                        syncItem.setExcludedQuery(cursor.getString(2));
                        syncItem.setModifiedDate(cursor.getString(3));
                        // Inverse mapping: ExcludeFromParallelResources of 1 means not parallel,
                        // and updateItem writes isParallel as 0, so the value round-trips.
                        syncItem.setIsParallel(cursor.getInt(4) != 1);
                        syncItem.setRevisionNumber(cursor.getLong(5));
                    }
                }
                finally {
                    cursor.close();
                }
            }
            finally {
                connector.close();
            }
            if (syncItem != null) {
                this.populateItemFromResourcesAndCollections(databaseId, syncItem);
            }
            return syncItem;
        }
        
        @Override
        protected void updateItem(final ResourceCollectionSyncItem item, final SyncClientItemState state) {
            // Items without a modified date are skipped completely, with no change to the
            // database.
            if (StringUtility.isNullOrEmpty(item.getModifiedDate())) {
                return;
            }
            final String databaseId = (String)this.getItemDatabaseId(item.getId());
            final IConnector connector = ResourceCollectionsManager.this.m_databaseProvider.createConnector();
            try {
                // Old rules and links are wiped before the update, so the links are replaced as a
                // whole rather than merged.
                for (final String sql : ResourceCollectionsManager.SQL_CLEAR_COLLECTION_RULES) {
                    connector.executeNonQuery(sql, databaseId);
                }
                // A deleted item keeps its row with IsDeleted 1; the row is not removed here.
                connector.executeNonQuery("update ResourceCollections set Title = ?,IncludedLibraryCatalogQuery = ?,ExcludedLibraryCatalogQuery = ?,SyncState = ?,SyncDate = ?,IsDeleted = ?,ExcludeFromParallelResources = ?,SyncRevision = ? where ResourceCollectionId = ?", item.getTitle(), item.getIncludedQuery(), item.getExcludedQuery(), state.getValue(), item.getModifiedDate(), item.isDeleted() ? 1 : 0, item.isParallel() ? 0 : 1, item.getRevisionNumber(), databaseId);
                if (connector.changes() != 1) {
                    throw new IllegalStateException("Failed to update resource collection sync item");
                }
                // Links are re-inserted only for items that are not deleted.
                this.populateResourcesAndCollectionsFromItem(databaseId, item);
            }
            finally {
                connector.close();
            }
        }
        
        @Override
        protected void deleteItem(final String itemId) {
            final IConnector connector = ResourceCollectionsManager.this.m_databaseProvider.createConnector();
            try {
                final String databaseId = (String)this.getItemDatabaseId(itemId);
                for (final String sql : ResourceCollectionsManager.SQL_CLEAR_COLLECTION_RULES) {
                    connector.executeNonQuery(sql, databaseId);
                }
                connector.executeNonQuery("delete from ResourceCollections where ResourceCollectionId = ?", databaseId);
                if (connector.changes() != 1) {
                    throw new IllegalStateException("Failed to delete resource use sync item");
                }
            }
            finally {
                connector.close();
            }
        }
        
        @Override
        protected void reportChangedItems(final Iterable<String> changedItemIds, final String changeReason) {
            // Ignores the ids and reason it receives; it clears the whole cache and broadcasts
            // COLLECTION_CHANGED.
            ResourceCollectionsManager.this.onResourceCollectionsChanged(null, ResourceCollectionChangeReason.COLLECTION_CHANGED);
        }
        
        /**
         * Each of the four lists is null when the collection has no rows of that kind.
         */
        private void populateItemFromResourcesAndCollections(final String resourceCollectionId, final ResourceCollectionSyncItem item) {
            item.setIncludedResourceIds(this.readCollectionOrResources(FilterCondition.Included, FilterType.Resource, resourceCollectionId));
            item.setExcludedResourceIds(this.readCollectionOrResources(FilterCondition.Excluded, FilterType.Resource, resourceCollectionId));
            item.setIncludedCollectionIds(this.readCollectionOrResources(FilterCondition.Included, FilterType.Collection, resourceCollectionId));
            item.setExcludedCollectionIds(this.readCollectionOrResources(FilterCondition.Excluded, FilterType.Collection, resourceCollectionId));
        }
        
        /**
         * Returns null, not an empty list, when no rows match.
         */
        private List<String> readCollectionOrResources(final FilterCondition condition, final FilterType type, final String resourceCollectionId) {
            // table and column names are built from the enum names, e.g. IncludedResources.IncludedResourceId
            final String sql = "select " + condition.name() + type.name() + "Id from " + condition.name() + type.name() + "s where ResourceCollectionId = ?";
            final IConnector connector = ResourceCollectionsManager.this.m_databaseProvider.createConnector();
            try {
                final Cursor cursor = connector.executeReader(sql, resourceCollectionId);
                try {
                    final List<String> result = Lists.newArrayList();
                    while (cursor.moveToNext()) {
                        result.add(cursor.getString(0));
                    }
                    if (result.isEmpty()) {
                        return null;
                    }
                    return result;
                }
                finally {
                    DatabaseUtility.closeQuietly(cursor);
                }
            }
            finally {
                connector.close();
            }
        }
        
        private void populateResourcesAndCollectionsFromItem(final String resourceCollectionId, final ResourceCollectionSyncItem item) {
            if (!item.isDeleted()) {
                this.addResources(resourceCollectionId, item.getIncludedResourceIds(), FilterCondition.Included);
                this.addResources(resourceCollectionId, item.getExcludedResourceIds(), FilterCondition.Excluded);
                this.addCollections(resourceCollectionId, item.getIncludedCollectionIds(), FilterCondition.Included);
                this.addCollections(resourceCollectionId, item.getExcludedCollectionIds(), FilterCondition.Excluded);
            }
        }
        
        /**
         * Each link is stored with a null record id, to be resolved later by updateRecordIds
         * during evaluation; one connector is opened per id.
         */
        private void addResources(final String resourceCollectionId, final List<String> seqResourceIds, final FilterCondition filterCondition) {
            for (final String id : seqResourceIds) {
                final IConnector connector = ResourceCollectionsManager.this.m_databaseProvider.createConnector();
                try {
                    connector.executeNonQuery((filterCondition == FilterCondition.Excluded) ? "INSERT INTO ExcludedResources (ResourceCollectionId, ExcludedRecordId, ExcludedResourceId) VALUES (?, ?, ?);" : "INSERT INTO IncludedResources (ResourceCollectionId, IncludedRecordId, IncludedResourceId) VALUES (?, ?, ?);", resourceCollectionId, null, id);
                }
                finally {
                    connector.close();
                }
            }
        }
        
        /**
         * Stores only collection id pairs; titles and flags come from the ResourceCollections join
         * when the filter is built.
         */
        private void addCollections(final String resourceCollectionId, final List<String> seqCollectionIds, final FilterCondition filterCondition) {
            for (final String collectionId : seqCollectionIds) {
                final IConnector connector = ResourceCollectionsManager.this.m_databaseProvider.createConnector();
                try {
                    connector.executeNonQuery((filterCondition == FilterCondition.Excluded) ? "INSERT INTO ExcludedCollections (ResourceCollectionId, ExcludedCollectionId) VALUES (?, ?);" : "INSERT INTO IncludedCollections (ResourceCollectionId, IncludedCollectionId) VALUES (?, ?);", resourceCollectionId, collectionId);
                }
                finally {
                    connector.close();
                }
            }
        }
        
        @Override
        public String getSyncItemName() {
            // Name used by the sync framework for this item type.
            return "ResourceCollections";
        }
    }
    
    private static class ResourceCollectionsOpenHelper extends OurSQLiteOpenHelper
    {
        public ResourceCollectionsOpenHelper(final Context context) {
            // Database file ResourceCollections.db at schema version 1.
            super(context, "ResourceCollections.db", 1);
        }
        
        @Override
        public void onCreate(final SQLiteDatabase db) {
            // All tables are created in one transaction, and endTransaction commits it because it
            // was marked successful.
            db.beginTransaction();
            // IsDeleted makes soft deletion possible and SyncState, SyncDate and SyncRevision
            // serve the sync schema; these names must match m_itemSchema and the queries above.
            db.execSQL("CREATE TABLE ResourceCollections (ResourceCollectionId GUID PRIMARY KEY,Title TEXT,IncludedLibraryCatalogQuery TEXT,ExcludedLibraryCatalogQuery TEXT,\tSyncState int not null,\tSyncDate text,IsDeleted int not null,ExcludeFromParallelResources int not null,SyncRevision Integer);");
            db.execSQL("CREATE INDEX ResourceCollections_Title ON ResourceCollections(Title);");
            // The resource id is required and the record id is nullable, because record ids are
            // filled in later when the catalog resolves the resource.
            db.execSQL("CREATE TABLE IncludedResources (ResourceCollectionId GUID NOT NULL,IncludedRecordId INTEGER,IncludedResourceId TEXT NOT NULL);");
            db.execSQL("CREATE TABLE IncludedCollections (ResourceCollectionId GUID NOT NULL,IncludedCollectionId GUID NOT NULL);");
            db.execSQL("CREATE TABLE ExcludedResources (ResourceCollectionId GUID NOT NULL,ExcludedRecordId INTEGER,ExcludedResourceId TEXT NOT NULL);");
            db.execSQL("CREATE TABLE ExcludedCollections (ResourceCollectionId GUID NOT NULL,ExcludedCollectionId GUID NOT NULL);");
            // Adds the table that the sync repository utility needs, inside the same transaction.
            SqliteSyncClientRepositoryUtility.createSyncInfoTable(db);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }
}
