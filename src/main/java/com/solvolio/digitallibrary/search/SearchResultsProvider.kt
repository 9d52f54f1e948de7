/*
 * Keeps a growing, paged list of search results for one result type and fetches them through a
 * service obtained from SearchManager. search() only stores new settings, clears the list, resets
 * the failure count and enters SEARCHING; results arrive once searchNext launches a coroutine that
 * queries the service from the current list size. On the main thread that coroutine then clears
 * the job, merges results through processResults and notifies the listener. The job reference
 * doubles as the busy flag, so a searchNext call while a live fetch runs is ignored.
 */
package com.solvolio.digitallibrary.search

import android.util.Log

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.search.ReferenceRange
import com.solvolio.commonlogos.search.whichresources.Constants
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility

import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/*
 * A ISearchResultsProvider provider class backed by a SearchService.
 **/
class SearchResultsProvider(val searchResultType: SearchResultType) : ISearchResultsProvider, CoroutineScopeBase(), Closeable {

    interface OnSearchNextListener {
        fun onSearchNextCompleted()
    }

    /**
     * Null when no fetch is pending; isWorking and isCancelled both read this reference.
     */
    private var moreResultsJob: Job? = null
    private var searchManager: SearchManager? = null
    /**
     * Appended on the main thread while the fetch coroutine reads its size and last element.
     */
    private val knownSearchResults: MutableList<SearchResultData> = CopyOnWriteArrayList()
    private var searchState = ISearchResultsProvider.SearchProviderState.NO_SEARCH
    private var settings: SearchSettings = SearchSettings()
    private var onSearchNextListener: OnSearchNextListener? = null
    /**
     * Counts null responses since the last search() call; a successful response does not reset it.
     */
    private var searchFailedAttempts: Int = 0

    companion object {
        private const val TAG = "SearchResultsProvider"
        private const val FETCH_SIZE_REFERENCE = 3
        private const val FETCH_SIZE_DEFAULT = 10
        private const val FETCH_SIZE_FACTBOOK = 1000
        private const val SEARCH_FAILURES_LIMIT = 3
    }

    enum class SearchResultType {
        NORMAL, FACTBOOK_TOP_3, FUZZY;

        companion object {
            /**
             * When both flags are true, FACTBOOK_TOP_3 wins.
             */
            fun from(isFactbookTop3: Boolean, isFuzzy: Boolean) = when {
                isFactbookTop3 -> FACTBOOK_TOP_3
                isFuzzy -> FUZZY
                else -> NORMAL
            }
        }
    }

    init {
        // By default setup a default and empty query
        settings.searchQuery = ""
        settings.searchType = SearchType.BASIC
        searchState = ISearchResultsProvider.SearchProviderState.NO_SEARCH
        searchManager = SearchManager(ApplicationUtility.getApplicationContext())
    }

    override fun get(index: Int): SearchResultData? {
        // Reads straight from the list, so an index outside 0 until size() throws instead of
        // returning null.
        return knownSearchResults[index]
    }

    fun getQuery(): CharSequence = settings.searchQuery
    fun getSearchType(): SearchType = settings.searchType
    fun getFilter(): SearchFilterItem? = settings.searchFilter
    fun setFilter(searchFilter: SearchFilterItem?) {
        settings.searchFilter = searchFilter
    }

    fun getReferenceRange(): ReferenceRange? = settings.referenceRange

    fun hasFilter() = settings.searchFilter != null

    /**
     * Gets the currently loaded number of search results.
     */
    override fun size(): Int {
        return knownSearchResults.size
    }

    /**
     * Gets the number of search results that should be requested in a provider's searchNext method.
     */
    fun getFetchSize(): Int = when
    {
        // The factbook filter always takes 1000; a FACTBOOK_TOP_3 or FUZZY provider asks for 3
        // only while empty, so a FUZZY provider holding 3 results then asks for 10.
        settings.searchFilter == Constants.FACTBOOK_FILTER -> FETCH_SIZE_FACTBOOK
            isFactbookTop3Results() && size() == 0 ||
            isFuzzyResults() && size() == 0 -> FETCH_SIZE_REFERENCE

        else -> FETCH_SIZE_DEFAULT
    }

    override fun getState(): ISearchResultsProvider.SearchProviderState {
        return searchState
    }

    override  fun close() {
        cancelJobs()
    }

    /**
     * Starts a new Basic/Bible search.
     */
    fun search(settings: SearchSettings) {
        // Cancelling leaves the job reference set, so isWorking stays true and searchNext gets
        // past it only through isCancelled.
        if (this.moreResultsJob != null) {
            Log.d(TAG, "Requesting cancelation of previous search")
            this.moreResultsJob?.cancel()
        }
        if (this.searchManager == null) {
            this.searchManager = SearchManager(ApplicationUtility.getApplicationContext())
        }

        this.settings = settings
        knownSearchResults.clear()
        searchFailedAttempts = 0
        searchState = ISearchResultsProvider.SearchProviderState.SEARCHING
    }

    /**
     * Requests more search results from the search service, if any.
     * If already processing a request for more results, the call is skipped.
     */
    fun searchNext(fetchSize: Int) {
        // Starts a fetch when none is pending or the pending one was cancelled by a new search.
        if (!this.isWorking() || this.isCancelled()) {
            moreResultsJob = launch(getDefaultErrorHandler()) {
                val searchService = searchManager!!.getSearchService(settings, searchResultType)
                // A job cancelled before the query skips it and carries null forward.
                val searchResults =
                    if (!isActive) null else
                        search(searchService, settings, knownSearchResults.size, fetchSize, WorkState.NONE)
                // Results are applied on the main thread
                launch(context = Dispatchers.Main) {
                    moreResultsJob = null
                    // A service that can page neither by offset nor by cursor ends the search
                    // after this batch.
                    val supportsSearch =
                        searchService.supportsSearchFromOffset() || searchService.supportsSearchNext()
                    processResults(searchResults, fetchSize, supportsSearch)
                    onSearchNextListener?.onSearchNextCompleted()
                }
            }
        }
    }

    fun setOnSearchNextListener(listener: OnSearchNextListener?) {
        this.onSearchNextListener = listener
    }

    fun isWorking(): Boolean {
        return moreResultsJob != null
    }

    private suspend fun search(
            searchService: ISearchService,
            settings: SearchSettings,
            offset: Int,
            limit: Int,
            workState: WorkState):
            SearchResultsData? {
        // After the first page, services that page by cursor continue from the last known result;
        // every other case queries by offset.
        if (offset != 0 && searchService.supportsSearchNext()) {
            return searchService.searchNext(settings, isFuzzyResults(), getLastSearchResult(), limit, workState)
        }

        return searchService.search(settings = settings, fuzzy = isFuzzyResults(),  offset = offset, limit =  limit, workState = workState);
    }

    /**
     *  Get last search result from current knownSearchResults.
     */
    private fun getLastSearchResult(): SearchResultData? {
        var result: SearchResultData? = null

        if (!knownSearchResults.isEmpty()) {
            result = knownSearchResults[knownSearchResults.size - 1]
        }

        return result
    }

    /**
     * Processes the given search results to update states.
     */
    internal fun processResults(searchResults: SearchResultsData?, fetchSize: Int, supportsSearchMore: Boolean) {
        if (searchResults != null) {
            // Only a SEARCHING provider can move to FINISHED; results are still appended
            // afterwards.
            if (searchState == ISearchResultsProvider.SearchProviderState.SEARCHING) {
                if (searchResults.results == null ||
                        searchResults.results.isNullOrEmpty() ||
                        fetchSize > searchResults.results.count() ||
                        !supportsSearchMore) {
                    searchState = ISearchResultsProvider.SearchProviderState.FINISHED
                }
            }
            if (searchResults.results != null && !searchResults.results.isNullOrEmpty()) {
                this.knownSearchResults.addAll(searchResults.results)
            }
        } else {
            // With a limit of 3, the first three null responses raise the count to 3 and the
            // fourth sets FAILED.
            if (searchFailedAttempts == SEARCH_FAILURES_LIMIT) {
                searchState = ISearchResultsProvider.SearchProviderState.FAILED
            } else searchFailedAttempts++
        }
    }

    private fun isFactbookTop3Results(): Boolean {
        return searchResultType == SearchResultType.FACTBOOK_TOP_3
    }

    private fun isFuzzyResults(): Boolean {
        return searchResultType == SearchResultType.FUZZY
    }

    private fun isCancelled(): Boolean {
        return this.moreResultsJob != null && (this.moreResultsJob?.isCancelled as Boolean)
    }
}
