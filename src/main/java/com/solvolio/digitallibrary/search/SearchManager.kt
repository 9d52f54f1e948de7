/*
 * Chooses which ISearchService handles a search. The factbook service wins when the filter equals
 * the factbook filter constant or the result type is FACTBOOK_TOP_3; otherwise the online service
 * is used when the device is connected and the offline one when it is not. Each service is created
 * lazily on first use and then reused by this manager.
 */
package com.solvolio.digitallibrary.search

import android.content.Context
import android.util.Log

import com.solvolio.commonlogos.search.whichresources.Constants
import com.solvolio.utility.ConnectivityUtility

class SearchManager(private val context: Context) {

    private val offlineSearchService: ISearchService by lazy { OfflineSearchService() }
    private val onlineSearchService: ISearchService by lazy { OnlineSearchService() }
    private val factbookSearchService: ISearchService by lazy { FactbookSearchService() }

    fun getSearchService(settings: SearchSettings, searchResultType: SearchResultsProvider.SearchResultType): ISearchService {
        val isFactbookTop3 = searchResultType == SearchResultsProvider.SearchResultType.FACTBOOK_TOP_3

        val service: ISearchService
        if (settings.searchFilter == Constants.FACTBOOK_FILTER || isFactbookTop3) {
            service = factbookSearchService
        } else {
            // Connectivity is checked on every call, so successive calls with the same settings
            // can return different services.
            service = if (ConnectivityUtility.isConnected(context))
                onlineSearchService
            else
                offlineSearchService

            // Only the online/offline choice is logged; factbook selections return without a log
            // entry.
            Log.d(TAG, "Returning ${service.javaClass.simpleName}")
        }

        return service
    }

    companion object {
        private val TAG = SearchManager::class.java.name
    }

}
