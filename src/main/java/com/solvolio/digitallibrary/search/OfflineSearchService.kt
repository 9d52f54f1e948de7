/*
 * Searches downloaded library resources one after another without a server, returning results page
 * by page. A catalog iterator picks the resources that match the search filter, and each resource
 * is opened in turn and searched through its own resourceSearcher. When one resource yields fewer
 * hits than the limit, searching moves on to the following resources until the limit is reached.
 * The iterator and the single open resource are kept between calls, so search must run first, and
 * later searchNext calls continue from the last result they are given.
 */
package com.solvolio.digitallibrary.search

import android.util.Log
import com.google.common.base.Preconditions
import com.google.common.collect.Lists
import com.google.common.collect.ObjectArrays
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.resourcecollections.ResourceCollectionsManager
import com.solvolio.commonlogos.search.ReferenceRange
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.LibraryCatalogSearchOperation
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceInfoIterator
import com.solvolio.digitallibrary.ResourcePosition
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.WorkState

/**
 * Holds cursor state between calls, so one instance serves one search session at a time.
 */
class OfflineSearchService : ISearchService {
    /**
     * Catalog iterator over the resources still to search; it is null before search and after
     * close.
     */
    private var resources: ResourceInfoIterator? = null
    /**
     * The resource opened most recently; it is closed before another one replaces it.
     */
    private var currentResource: Resource? = null

    override suspend fun search(
        settings: SearchSettings,
        fuzzy: Boolean,
        offset: Int,
        limit: Int,
        workState: WorkState
    ): SearchResultsData? {
        // Fuzzy search is not offered offline, so callers get null instead of an empty result.
        if (fuzzy) {
            return null
        }

        close()
        // Passing null as the last resource starts the iterator at the first matching resource.
        resources = createResourceIterator(settings.searchType, settings.searchFilter, null, workState)
        if (resources!!.hasNext()) {
            // A null last result makes searchNext take its first resource from the iterator built
            // above.
            return searchNext(settings, fuzzy, null, limit, workState)
        }
        return null
    }

    override fun supportsSearchNext(): Boolean {
        return true
    }

    /**
     * Releases only the iterator, so the next searchNext rebuilds it from the last result's
     * resource; currentResource stays open until it is replaced.
     */
    override fun close() {
        if (resources != null) {
            resources!!.close()
            resources = null
        }
    }

    override suspend fun searchNext(
        settings: SearchSettings,
        fuzzy: Boolean,
        lastResult: SearchResultData?,
        limit: Int,
        workState: WorkState
    ): SearchResultsData? {
        if (fuzzy) {
            return null
        }
        val resultsData = SearchResultsData()
        val startResource: Resource?
        val startPosition: ResourcePosition?
        if (lastResult == null) {
            // This path reads from the iterator, so the nextResource getter's precondition needs
            // search to have built it first.
            startResource = nextResource
            startPosition = null
        } else {
            Log.i("ResourceSearcher", "Resuming search from last result: " + lastResult.startPosition)
            // Reuses the open resource when its id matches the last result, and otherwise opens
            // that resource by id.
            startResource = getResource(lastResult)
            startPosition = lastResult.startPosition
        }

        if (startResource != null) {
            if (resources == null) {
                // After close, the iterator is rebuilt and placed just past the resuming resource,
                // so the following resources come next.
                resources = createResourceIterator(settings.searchType, settings.searchFilter, startResource, workState)
            }

            val searcher = startResource.resourceSearcher
            var allResults: Array<SearchResultData> = searcher?.search(settings.searchQuery, settings.referenceRange, startPosition, limit, workState)
                ?: emptyArray()
            // Fills the page from the next resources. With a limit of 50 and 20 hits here, the
            // next resource is asked for 30.
            if (allResults.size < limit) {
                val nextResource = nextResource
                if (nextResource != null) {
                    allResults = loadMoreResults(settings.searchQuery, settings.referenceRange, settings.searchFilter,
                            nextResource, allResults, limit, workState)
                }
            }

            resultsData.filter = settings.searchFilter
            // The limit is set to the number actually returned, which may be less than requested
            // when resources run out.
            resultsData.limit = allResults.size
            resultsData.start = 0
            resultsData.query = settings.searchQuery
            resultsData.results = allResults
        }

        // When there was no resource to search, the caller gets an empty array and never null.
        if (resultsData.results == null) {
            resultsData.results = emptyArray()
        }
        return resultsData
    }

    private fun loadMoreResults(searchQuery: String, searchRange: ReferenceRange?, searchFilter: SearchFilterItem,
                                resource: Resource?, results: Array<SearchResultData>, resultsLimit: Int,
                                workState: WorkState): Array<SearchResultData> {
        @Suppress("NAME_SHADOWING")
        var results = results
        resource!!
        Log.i("OfflineSearchService", "Loading more results in " + resource.resourceId)
        val resourceSearcher = resource.resourceSearcher
        // Each added resource is searched from its contents position and is asked only for the
        // hits still missing.
        val newResults = resourceSearcher?.search(searchQuery, searchRange, resource.getContentsPosition(WorkState.NONE),
            resultsLimit - results.size, workState) ?: emptyArray<SearchResultData>()
        // Appending keeps the results ordered by resource, in the iterator's order.
        results = ObjectArrays.concat(results, newResults, SearchResultData::class.java)

        // Recursion goes one level deeper for each extra resource and stops once the limit is met
        // or the iterator is empty.
        if (results.size < resultsLimit) {
            if (resources!!.hasNext()) {
                val nextResource = nextResource
                results = loadMoreResults(searchQuery, searchRange, searchFilter, nextResource, results, resultsLimit,
                        workState)
            }
        }

        return results
    }

    override suspend fun saveAsPassageList(settings: SearchSettings, workState: WorkState): SaveAsPassageListResultsData? {
        throw UnsupportedOperationException("searchPassageList is not supported in the OfflineSearchService.")
    }

    override fun supportsSearchPassageList(): Boolean {
        return false
    }

    override fun supportsSearchFromOffset(): Boolean {
        return false
    }

    private val nextResource: Resource?
        get() {
            // Throws IllegalStateException when no iterator has been built yet.
            Preconditions.checkState(resources != null, "ResourceInfoIterator not initialized")
            if (currentResource != null) {
                // Closing here keeps at most the newest resource open through this getter.
                currentResource!!.close()
            }
            val resource: Resource?
            if (resources!!.hasNext()) {
                val resourceInfo = resources!!.next()
                resource = LogosServices.getOpenResourceHelper().openResource(resourceInfo.resourceId, true)
                Log.i("OfflineSearchService", "Searching in " + resource!!.resourceId + "...")
            } else {
                resource = null
            }
            // Set to null at the end, so a later close step has nothing left to close.
            currentResource = resource
            return resource
        }

    private fun getResource(lastResult: SearchResultData?): Resource? {
        var openResource = currentResource
        // The resource stays open only when it matches the last result's resource id.
        if (lastResult != null && openResource != null && openResource.resourceId == lastResult.resourceId) {
            // Keep the open resource.
        } else {
            if (openResource != null) {
                openResource.close()
            }
            openResource = null
            currentResource = null
        }
        // With a null lastResult the open resource is closed and null is returned.
        if (lastResult != null && openResource == null) {
            openResource = LogosServices.getOpenResourceHelper().openResource(lastResult.resourceId, true)
            currentResource = openResource
        }
        return openResource
    }

    // Iterates the downloaded resources matching the search filter, positioned after lastResource if given.
    private fun createResourceIterator(
        searchType: SearchType, filterItem: SearchFilterItem,
        lastResource: Resource?, workState: WorkState?
    ): ResourceInfoIterator {

        val catalog = CommonLogosServices.getLibraryCatalog()
        // A "resources" filter holds comma-separated ids, and each piece is used as is. Only
        // locally downloaded records are included, with no filter on type.
        val cursor = if ("resources" == filterItem.paramName) {
            val splitResourceIds = filterItem.paramValue.split(",").toTypedArray()
            val allResourcesOperation = LibraryCatalogSearchOperation.Builder()
                    .setDownloadStates(DownloadState.getLocalSet())
                    .setResourceIdFilter(Lists.newArrayList(*splitResourceIds))
                    .setFields(RESOURCE_FIELDS)
                    .build()
            catalog.getRecords(allResourcesOperation)
        } else {
            val collectionId = if ("collection" == filterItem.paramName) {
                // The parameter value is parsed as a dictionary, and only its CollectionId entry
                // is read.
                val parameters = ParametersDictionary(filterItem.paramValue)
                parameters["CollectionId"]
            } else {
                null
            }

            // If a collectionId is specified, get its resources and do an "ID-in" search.
            if (collectionId != null) {
                val resourceCollection = ResourceCollectionsManager.getInstance()
                        .getResourceCollection(collectionId)
                // Collection record ids are turned into resource ids, because the catalog
                // operation filters by resource id.
                val recordIds = resourceCollection!!.getRecordIds(workState)
                val resourceInfos = catalog
                        .getResourceInfos(recordIds, ResourceFieldSet.RESOURCE_ID)
                val resourceIds: MutableList<String> = ArrayList()
                for (resourceInfo in resourceInfos) {
                    resourceIds.add(resourceInfo.resourceId)
                }
                val collectionOperation = LibraryCatalogSearchOperation.Builder()
                        .setDownloadStates(DownloadState.getLocalSet())
                        .setResourceIdFilter(Lists.newArrayList(resourceIds))
                        .setTypes(if (searchType == SearchType.BIBLE) CommonResourceType.BIBLE_TYPES else CommonResourceType.ALL_TYPES)
                        .setFields(RESOURCE_FIELDS)
                        .build()
                catalog.getRecords(collectionOperation)
            } else {

                // Otherwise, do an "all bibles/all resources" search.
                if (searchType == SearchType.BIBLE) {
                    // Without a collection, the search covers every downloaded Bible or every
                    // downloaded resource.
                    catalog.getDownloadedBibles(RESOURCE_FIELDS)
                } else {
                    catalog.getDownloadedResources(RESOURCE_FIELDS)
                }
            }
        }

        // Skip past the last searched resource.
        val iterator = ResourceInfoIterator(cursor, RESOURCE_FIELDS)
        if (lastResource != null) {
            // Consumes entries up to and including lastResource. If that id is never found, the
            // iterator ends empty and no further resources are searched.
            while (iterator.hasNext() && iterator.next().resourceId != lastResource.resourceId) {
            }
        }
        return iterator
    }

    companion object {
        /**
         * Fields loaded for each catalog record; both the query and the iterator use this same
         * set.
         */
        private val RESOURCE_FIELDS = ResourceFieldSet(ResourceField.RESOURCE_ID,
                ResourceField.VERSION, ResourceField.TITLE, ResourceField.CUSTOM_TITLE,
                ResourceField.AUTHORS, ResourceField.DOWNLOAD_STATE)
    }
}
