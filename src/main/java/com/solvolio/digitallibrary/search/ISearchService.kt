package com.solvolio.digitallibrary.search

import com.solvolio.utility.WorkState
import java.io.Closeable

/**
 * Callers should check the supports* methods before calling searchNext or saveAsPassageList, since
 * implementations may throw for them.
 */
interface ISearchService : Closeable
{
    /**
     * Runs a search and returns one page of results.
     */
    suspend fun search( settings : SearchSettings, fuzzy: Boolean, offset: Int, limit: Int, workState: WorkState ) : SearchResultsData?

    /**
     * Gets the next batch of search results after lastResult.
     * @param limit How many results are fetched by this call.
     */
    suspend fun searchNext(settings : SearchSettings, fuzzy: Boolean, lastResult: SearchResultData?, limit: Int, workState: WorkState) : SearchResultsData?

    /**
     * Saves the search results as a passage list.
     */
    suspend fun saveAsPassageList(settings : SearchSettings, workState: WorkState) : SaveAsPassageListResultsData?

    fun supportsSearchFromOffset() : Boolean
    fun supportsSearchNext() : Boolean
    fun supportsSearchPassageList() : Boolean
}
