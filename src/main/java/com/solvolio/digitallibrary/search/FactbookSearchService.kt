/*
 * Answers a search by sending the query to the library reports autocomplete endpoint, together
 * with the device's language tag and the page limit. Each item returned becomes one Factbook
 * SearchResultData. When the server returns exactly limit items, one extra "show all" entry that
 * carries the query is appended, so a page can hold limit + 1 results. The offset is not sent to
 * the server; it is only echoed into start. Search-next and passage-list saving throw, and the
 * supports flags all report false.
 */
package com.solvolio.digitallibrary.search

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.AutocompleteRequestDto
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.reports.ReportsHelper
import com.solvolio.utility.WorkState
import java.util.Locale

class FactbookSearchService: ISearchService
{
    private val libraryReportsClient = HttpClientLibraryReports()

    override suspend fun search(settings : SearchSettings, fuzzy: Boolean, offset: Int, limit: Int, workState: WorkState ): SearchResultsData
    {
        // The filter is required only so it can be copied into the result. If it is missing, the
        // search fails before any network call.
        val filter = settings.searchFilter ?: throw IllegalArgumentException("collectionItem must not be null.")
        val query = settings.searchQuery

        // Uses the default JVM locale as a BCP 47 tag, for example "en-US".
        var language = Locale.getDefault().toLanguageTag()
        val autocompleteDto = AutocompleteRequestDto(query, language, limit)
        val autocompleteResponse = libraryReportsClient.autocomplete(autocompleteDto)

        val autocompleteResponseBody = autocompleteResponse?.body()

        // A null response, a null body or null items all surface as the same RuntimeException.
        val autocompleteItems = autocompleteResponseBody?.items ?: throw RuntimeException("Error getting Factbook items from server")

        val searchResults = ArrayList<SearchResultData>()
        for (autoCompleteItem in autocompleteItems)
        {
            val searchResult = SearchResultData()
            searchResult.reference = autoCompleteItem.reportKey.uavReference
            searchResult.textRange = autoCompleteItem.reportKey.text
            searchResult.title = autoCompleteItem.title
            // Joins the subtitles with the default ", " separator.
            searchResult.resourceTitle = autoCompleteItem.subtitles.joinToString()
            searchResult.iconId = ReportsHelper.getSuggestionKindIcon(autoCompleteItem.icon)
            searchResult.type = SearchResultData.SearchResultDataType.Factbook
            searchResults.add(searchResult)
        }

        // A full page is taken to mean there may be more matches. For example, with limit 10 and
        // 10 items, an 11th entry is added whose textRange is the raw query and which has no
        // reference.
        if (autocompleteItems.count() == limit)
        {
            val searchResult = SearchResultData()
            searchResult.textRange = query
            searchResult.title = getString(R.string.reports_search_show_all, query)
            searchResult.type = SearchResultData.SearchResultDataType.Factbook
            searchResults.add(searchResult)
        }

        val result = SearchResultsData()
        result.results = searchResults.toTypedArray()
        result.filter = filter
        // Echoes the caller's offset even though the request ignores it.
        result.start = offset
        result.limit = limit
        return result
    }

    // Callers should check supportsSearchNext first; this call always throws.
    override suspend fun searchNext(settings : SearchSettings, fuzzy: Boolean, lastResult : SearchResultData?, limit : Int, workState : WorkState )  = throw UnsupportedOperationException("searchNext is not supported in the FactbookService.")

    override suspend fun saveAsPassageList(settings : SearchSettings, workState : WorkState ) = throw UnsupportedOperationException("searchPassageList is not supported in the OfflineSearchService.")

    override fun supportsSearchNext(): Boolean = false
    override fun supportsSearchPassageList(): Boolean = false
    override fun supportsSearchFromOffset(): Boolean = false

    override fun close()
    {
    }
}
