/*
 * Runs searches against the online library web service by building a request URI from
 * SearchSettings and decoding the JSON reply into a result object. search and saveAsPassageList
 * build their URIs in the same way: the base path, the query marked up if it is a Bible reference,
 * a cross-reference flag for Bible searches, an optional reference range and the filter's
 * name/value pair. A null search filter throws IllegalArgumentException before any request is
 * made. A WebServiceException is logged and turned into an empty result instead of being thrown.
 * Paging works by offset, so searchNext is not supported.
 */
package com.solvolio.digitallibrary.search

import android.net.Uri
import android.util.Log

import com.solvolio.commonlogos.search.ReferenceUtility
import com.solvolio.utility.WorkState
import com.solvolio.utility.net.JsonWebServiceRequest
import com.solvolio.utility.net.ServiceBase
import com.solvolio.utility.net.WebServiceException

class OnlineSearchService : ServiceBase(), ISearchService {

    private val referenceUtility = ReferenceUtility()

    override suspend fun search(
            settings: SearchSettings,
            fuzzy: Boolean,
            offset: Int,
            limit: Int,
            workState: WorkState): SearchResultsData {

        // The filter is required here and is also copied onto the returned results.
        val filter = settings.searchFilter ?: throw IllegalArgumentException("Search filter must not be null.")

        val uriBuilder = Uri.Builder()
                .encodedPath(LIBAPI_URL_BASE.toString())
                .appendPath(if (fuzzy) "fuzzysearch" else "search")
                .appendQueryParameter("contentType", "json")
                .appendQueryParameter("previewContentType", "xml")
                .appendQueryParameter("q", referenceUtility.markupIfBibleReference(settings.searchQuery))
                .appendQueryParameter("limit", limit.toString())
                .appendQueryParameter("start", offset.toString())

        if (SearchType.BIBLE == settings.searchType) {
            uriBuilder.appendQueryParameter("useCrossRefField", "true")
        }

        if (!fuzzy) {
            // Only non-fuzzy searches get this extra segment, giving paths such as search/bible or
            // search/basic; fuzzy searches end at fuzzysearch.
            uriBuilder.appendPath(if (SearchType.BIBLE == settings.searchType) "bible" else "basic")
        }

        val referenceRangeURL = settings.referenceRangeURL
        if (!referenceRangeURL.isNullOrEmpty()) {
            uriBuilder.appendQueryParameter("referenceFilter", referenceRangeURL)
        }

        // The pair is added only when both name and value are non-empty; for example name
        // "collection" and value "TopBibles" adds collection=TopBibles.
        if (!filter.paramName.isNullOrEmpty() && !filter.paramValue.isNullOrEmpty()) {
            uriBuilder.appendQueryParameter(filter.paramName, filter.paramValue)
        }

        var data: SearchResultsData? = null
        try {
            val searchUri = uriBuilder.build()
            Log.i(TAG, "Performing search url=$searchUri")
            val response = JsonWebServiceRequest.create(getOrCreateConnectionForUri(searchUri), SearchResultsData::class.java)
            data = response.jsonResponse.jsonContent
        } catch(ex: WebServiceException) {
            Log.e(TAG, "Caught exception while making search web service request.", ex)
        }

        // Only a decoded reply is stamped with the filter, offset and limit of this request; the
        // empty fallback below keeps its defaults.
        if (data != null) {
            data.filter = filter
            data.start = offset
            data.limit = limit
        }

        // A failed request or null content gives a default SearchResultsData, so callers never
        // receive null.
        return data ?: SearchResultsData()
    }

    override suspend fun saveAsPassageList(
            settings: SearchSettings,
            workState: WorkState): SaveAsPassageListResultsData {

        val filter = settings.searchFilter ?: throw IllegalArgumentException("Search filter must not be null.")
        // Only resource and collection filters are accepted; any other paramName, including null,
        // throws before a request is built.
        if (filter.paramName != "resources" && filter.paramName != "collection") {
            throw IllegalArgumentException("Resource Id or Collection must not be null.")
        }

        // Unlike search, this request has no limit or start parameters and always uses the
        // search/passagelist path, whether or not fuzzy matching is wanted.
        val uriBuilder = Uri.Builder()
                .encodedPath(LIBAPI_URL_BASE.toString())
                .appendPath("search")
                .appendPath("passagelist")
                .appendQueryParameter("contentType", "json")
                .appendQueryParameter("previewContentType", "xml")
                .appendQueryParameter("q", referenceUtility.markupIfBibleReference(settings.searchQuery))

        if (SearchType.BIBLE == settings.searchType) {
            uriBuilder.appendQueryParameter("useCrossRefField", "true")
        }

        val referenceRangeURL = settings.referenceRangeURL
        if (!referenceRangeURL.isNullOrEmpty()) {
            uriBuilder.appendQueryParameter("referenceFilter", referenceRangeURL)
        }

        if (!filter.paramName.isNullOrEmpty() && !filter.paramValue.isNullOrEmpty()) {
            uriBuilder.appendQueryParameter(filter.paramName, filter.paramValue)
        }

        var data: SaveAsPassageListResultsData? = null
        try {
            val searchUri = uriBuilder.build()
            Log.i(TAG, "Performing search to passage list url=$searchUri")
            val response = JsonWebServiceRequest.create(getOrCreateConnectionForUri(searchUri), SaveAsPassageListResultsData::class.java)
            data = response.jsonResponse.jsonContent
        } catch(ex: WebServiceException) {
            Log.e(TAG, "Caught exception while making search to passage list web service request.", ex)
        }

        // As in search, a failure gives an empty default object rather than null.
        return data ?: SaveAsPassageListResultsData()
    }

    /**
     * Reported as true because search pages by its offset argument through the start parameter.
     */
    override fun supportsSearchFromOffset(): Boolean {
        return true
    }

    /**
     * Reported as false so callers avoid searchNext, which always throws here.
     */
    override fun supportsSearchNext(): Boolean {
        return false
    }

    override suspend fun searchNext(settings: SearchSettings,
                                    fuzzy: Boolean,
                                    lastResult: SearchResultData?,
                                    limit: Int,
                                    workState: WorkState): SearchResultsData {
        throw UnsupportedOperationException("searchNext is not supported in the OnlineSearchService.")
    }

    override fun supportsSearchPassageList(): Boolean {
        return true
    }

    companion object {
        private val TAG = OnlineSearchService::class.java.name
    }
}
