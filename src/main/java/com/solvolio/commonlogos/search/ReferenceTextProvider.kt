/*
 * Supplies at most one search result: the text of a Bible reference looked up in the user's
 * preferred Bible. Setting reference starts an asynchronous lookup that stores its result and then
 * notifies dataReadyListener on the main thread. getState, size and get then report from that
 * stored result, gated by showReference. keyLinkManager is shared by all instances through the
 * companion object.
 */
package com.solvolio.commonlogos.search

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.KeyLinkManager
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.search.ISearchResultsProvider
import com.solvolio.digitallibrary.search.ISearchResultsProvider.SearchProviderState
import com.solvolio.digitallibrary.search.SearchResultData
import com.solvolio.digitallibrary.search.SearchResultsProvider
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReferenceTextProvider : CoroutineScopeBase(), ISearchResultsProvider {
    var dataReadyListener: SearchResultsProvider.OnSearchNextListener? = null
    /**
     * Holds the latest finished lookup. It is replaced only when a lookup for the current
     * reference completes, so an earlier result stays until then. A lookup that finds nothing sets
     * it to null.
     */
    private var searchResultData: SearchResultData? = null
    var reference: IDataTypeReference? = null
        set(reference) {
            field = reference
            if (reference != null) {
                // Lookup runs off the main thread; the listener is then called on Main since it
                // touches the UI. Each new reference starts a fresh lookup, and a result is kept
                // only if its reference is still the current one when the lookup finishes.
                launch(defaultErrorHandler) {
                    val data = getSearchResultData()
                    if (this@ReferenceTextProvider.reference !== reference) return@launch
                    searchResultData = data
                    launch(Dispatchers.Main) {
                        dataReadyListener?.onSearchNextCompleted()
                    }
                }
            }
        }

    var showReference = false

    /**
     * While showReference is set, SEARCHING means no result is stored yet or the lookup found
     * nothing, and FINISHED means one is stored. With showReference off the provider reports
     * NO_SEARCH whatever it holds.
     */
    override fun getState(): SearchProviderState =
        if (showReference) {
            if (searchResultData != null) SearchProviderState.FINISHED else SearchProviderState.SEARCHING
        } else {
            SearchProviderState.NO_SEARCH
        }

    override fun size(): Int {
        return if (showReference && searchResultData != null) 1 else 0
    }

    /**
     * The index is ignored because at most one result exists; with no stored result this throws
     * instead of returning null.
     */
    override operator fun get(index: Int): SearchResultData {
        return searchResultData
                ?: throw IllegalArgumentException("Failed to look up reference")
    }

    /**
     * Falls back to a localized placeholder string until a lookup has stored a result that has a
     * resource title.
     */
    val bibleVersionName: String
        get() = searchResultData?.resourceTitle
                ?: getString(R.string.search_your_bible)

    /**
     * Opens the preferred Bible and key-links the reference into it. On a hit it packs the
     * rendered reference title, the resource titles, the start of the matched range and a preview
     * into a new SearchResultData. It returns null when the resource cannot be opened or the key
     * link yields no text range.
     */
    private fun getSearchResultData(): SearchResultData? {
        val versionId = keyLinkManager.preferredBibleResourceId
        val resource = LogosServices.getOpenResourceHelper().openResource(versionId)
        return if (resource != null) {
            val keyLinkRequest = KeyLinkRequest(
                reference,
                resource,
                false,
                true)
            val result = keyLinkManager.keyLink(keyLinkRequest)
            if (result?.textRange != null) {
                val textRange = result.textRange
                // The plain-text preview is wrapped in a single Run element, carried as its Text
                // attribute.
                val preview = "<Run Text=\"" +
                    textRange!!.resource.loadReferencePreviewPlainText(reference, textRange, WorkState.NONE) +
                    "\" />"
                val title = reference?.renderCurrentLocalePlainText()
                val (resourceTitle, resourceAbbreviatedTitle) = getResourceTitles(resource.resourceId)
                val searchResultData = SearchResultData()
                searchResultData.resourceId = versionId
                searchResultData.resourceTitle = resourceTitle
                searchResultData.resourceAbbreviatedTitle = resourceAbbreviatedTitle
                searchResultData.title = title
                searchResultData.startPosition = textRange.start
                searchResultData.preview = preview
                searchResultData
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Requests only the four title fields, plain and custom, and lets IResourceInfoUtility pick
     * the best full and abbreviated titles from them; the pair is ordered (full, abbreviated).
     */
    private fun getResourceTitles(resourceId: String): Pair<String, String> {
        val resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId,
            ResourceFieldSet(
                ResourceField.TITLE,
                ResourceField.ABBREVIATED_TITLE,
                ResourceField.CUSTOM_TITLE,
                ResourceField.CUSTOM_ABBREVIATED_TITLE))
        return Pair(
            IResourceInfoUtility.getBestTitle(resourceInfo),
            IResourceInfoUtility.getBestAbbreviatedTitle(resourceInfo))
    }

    /**
     * Created once when the class is first used and shared by every instance, so each lookup uses
     * the same KeyLinkManager and its preferredBibleResourceId.
     */
    companion object {
        val keyLinkManager: KeyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
    }
}
