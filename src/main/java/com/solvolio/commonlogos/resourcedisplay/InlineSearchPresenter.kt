/*
 * Runs a search inside one open resource for a reading panel and turns the hits into navigation
 * arguments that the view uses to show highlighted results. It first asks the mobile API which
 * contextualization kinds the resource offers. It then searches with the chosen kind and, for
 * Bible-like resources, a reference range. State lives in public mutable fields that clearState
 * resets together, and the search counts as active only while the query, resource ID, a non-empty
 * kinds list and a kind are all set. API calls run in a coroutine launched with
 * defaultErrorHandler, while view updates are posted to the main dispatcher. Callers start with
 * the public startInlineSearch, may change the kind or range (each re-runs the search), and finish
 * with onInlineSearchClosed.
 */
package com.solvolio.commonlogos.resourcedisplay

import com.lansavio.mobileapi.client.MobileApiClient
import com.lansavio.mobileapi.models.ContextualizationKind
import com.lansavio.mobileapi.models.GetContextKindsRequestDto
import com.lansavio.mobileapi.models.GetMilestonesInRangeRequestDto
import com.lansavio.mobileapi.models.InlineSearchRequestDto
import com.lansavio.mobileapi.models.SearchHitDto
import com.lansavio.mobileapi.models.SearchKind
import com.lansavio.mobileapi.models.TextRangeDto
import com.lansavio.mobileapi.models.localizedString
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.ResourceLocationRequirement
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.search.ReferenceRange
import com.solvolio.commonlogos.search.referencerange.ReferenceRangeAdapter
import com.solvolio.digitallibrary.ContextualizedRange
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.InlineSearchDisplayData
import com.solvolio.digitallibrary.LogosResource
import com.solvolio.digitallibrary.LogosResourceTextRange
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter
import com.solvolio.utility.StringUtility
import com.solvolio.utility.WorkState
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InlineSearchPresenter(val view: IInlineSearchView, val panelHistoryManager: ReadingPanelBackHistoryManager) : CoroutineScopeBase() {
    /**
     * Built for Bible search types; it supplies the selectable ranges, the title lookup used by
     * startInlineSearch, and item 0 as the default range.
     */
    private val referenceRangeAdapter = ReferenceRangeAdapter(view.context, SearchType.BIBLE)
    /**
     * Shared client for both the context-kinds request and the inline search request.
     */
    private val mobileApiClient = MobileApiClient()
    /**
     * The search query string.
     */
    var query: String? = null

    /**
     * The set of valid [com.lansavio.mobileapi.models.ContextualizationKind]s that can be set.
     */
    var contextualizationKinds: List<ContextualizationKind>? = null

    /**
     * The currently set [com.lansavio.mobileapi.models.ContextualizationKind] of the inline search.
     */
    var contextualizationKind: ContextualizationKind? = null

    /**
     * The reference range of the inline search.
     */
    var referenceRange: ReferenceRange? = null

    /**
     * The resource ID that the inline search is on.
     */
    var resourceId: String? = null

    /**
     * The resource version that the inline search is on.
     */
    var resourceVersion: String? = null
    /**
     * Restored as the subtitle by cancelInlineSearch when a failed search leaves no active search;
     * cleared with the rest of the state.
     */
    var positionBasedSubtitle: String? = null
    /**
     * Context offset/length pairs from the last successful search, handed to
     * getMilestoneInRangeRequest.
     */
    var inlineSearchResults: List<TextRangeDto>? = null

    /**
     * Gets whether inline search is currently active (ie. has a search performed but not cancelled).
     */
    fun isInlineSearchActive(): Boolean {
        // The kinds list is only filled inside the search coroutine, so this stays false until the
        // first context-kinds request succeeds, and becomes false again after clearState.
        return query != null && resourceId != null && contextualizationKinds?.isNotEmpty() == true && contextualizationKind != null
    }

    /**
     * Gets whether the reference range selector is currently shown.
     */
    fun isReferenceRangeSelectorShown(): Boolean {
        // Decided only by the catalog's type field; false when no resource is stored.
        return if (resourceId == null) false else isBibleLike(resourceId!!)
    }

    /**
     * When navArgs is null, arguments for the current reading position are built instead; does
     * nothing if no search is active.
     */
    fun onInlineSearchClosed(navArgs: NavigateResourcePanelArguments?) {
        clearInlineSearch(navArgs)
    }

    /**
     * Call when the contextualization kind changed.
     */
    fun onContextualizationKindChanged(kind: ContextualizationKind) {
        // Re-selecting the same kind does not search again. The new search reuses the stored
        // resource and query; if it finds nothing, the kind stays changed and cancelInlineSearch
        // runs.
        if (contextualizationKind != kind) {
            contextualizationKind = kind
            startInlineSearch(resourceId, query)
        }
    }

    /**
     * Call when the reference range changed.
     */
    fun onReferenceRangeChanged(newReferenceRange: ReferenceRange?) {
        // If the new range finds nothing, the previous range is put back and only an error is
        // shown; the existing results and subtitle are left alone.
        if (referenceRange != newReferenceRange) {
            val oldReferenceRange = referenceRange
            referenceRange = newReferenceRange
            startInlineSearch(resourceId, query, {
                referenceRange = oldReferenceRange
                errorResponse()
            })
        }
    }

    /**
     * Starts an inline search on the specified resource.
     * @param searchResourceId The ID of the resource to search.
     * @param searchQuery The search query.
     * @param referenceRangeTitle The reference range to search, if the resource is Bible-like.
     */
    fun startInlineSearch(searchResourceId: String?, searchQuery: String?, referenceRangeTitle: String?) {
        // A null title keeps whatever range is already stored.
        if (referenceRangeTitle != null) {
            referenceRange = referenceRangeAdapter.getReferenceRangeByTitle(referenceRangeTitle)
        }
        startInlineSearch(searchResourceId, searchQuery)
    }

    /**
     * By default a search with no results goes through cancelInlineSearch; callers can pass a
     * handler to roll back their own change instead.
     */
    private fun startInlineSearch(searchResourceId: String?, searchQuery: String?, noResultsHandler: () -> Unit = { cancelInlineSearch() }) {
        // Returns without showing the work indicator or any error.
        if (searchResourceId == null || searchQuery == null) {
            return
        }
        // Stops quietly when the resource cannot be opened or is not a LogosResource.
        val resource = (CommonLogosServices.getOpenResourceHelper().openResource(searchResourceId)
                ?: return) as? LogosResource ?: return
        onShowPanelWorkIndicator(true)
        launch(defaultErrorHandler) {
            //Set the transient state of the inline search
            if (contextualizationKinds == null) {
                // Kinds are fetched only once per search session and stay cached until clearState;
                // Bible resources ask with the Bible search kind.
                val kindsRequest = GetContextKindsRequestDto(if (isBible(searchResourceId)) SearchKind.BIBLE else SearchKind.BASIC, resource.resourceId)
                val kindsResponse = mobileApiClient.getContextKinds(kindsRequest)
                val contextualizationKindsValue = kindsResponse?.let { it.contextualizationKinds }?.takeIf { it.isNotEmpty() } ?: run {
                    cancelInlineSearch()
                    return@launch
                }
                contextualizationKinds = contextualizationKindsValue
                // The first kind returned becomes the default selection.
                contextualizationKind = contextualizationKindsValue[0]
            }
            // Bible-like resources always carry a range, defaulting to adapter item 0; other
            // resources drop it, so the request gets the URL built for a null range.
            if (isBibleLike(searchResourceId)) {
                if (referenceRange == null) {
                    referenceRange = referenceRangeAdapter.getItem(0)
                }
            } else {
                referenceRange = null
            }
            val searchKind = if (isBible(searchResourceId)) SearchKind.BIBLE else SearchKind.BASIC
            val inlineSearchRequest = InlineSearchRequestDto(searchQuery, searchKind, searchResourceId, resource.version, ReferenceRangeAdapter.getSelectedRangeURL(referenceRange), 0, null, contextualizationKind, true)
            val inlineSearchResponse = mobileApiClient.inlineSearch(inlineSearchRequest)
            val searchHits = inlineSearchResponse?.searchHits
            val textRanges = searchHits?.let { getTextRanges(it) }.orEmpty()
            // Treated as no results when there is no response, no hits, or no hit with both
            // context fields.
            if (inlineSearchResponse == null || searchHits.isNullOrEmpty() || textRanges.isEmpty()) {
                noResultsHandler()
                return@launch
            }
            // These fields are stored only after a successful search, so a failed first search
            // leaves the resource ID null.
            resourceId = searchResourceId
            resourceVersion = resource.version
            query = searchQuery
            inlineSearchResults = textRanges
            // A close during the request nulls the kinds list, so this check fails even though the
            // fields were just set, and they are wiped again.
            if (!isInlineSearchActive()) {
                //Already cancelled the search.
                clearState()
                return@launch
            }
            // This is the server's total, which can differ from the number of ranges built here.
            val matchesFound = inlineSearchResponse.totalHits.toString()
            // Safe to dereference because isInlineSearchActive has just required a kind.
            val contextKindFormat = contextualizationKind!!.localizedString
            val navArgs = createNavArgsToDisplayInlineSearch(resource, searchHits)
            launch(Dispatchers.Main) {
                view.onShowPanelWorkIndicator(false, false)
                view.showInlineSearch(matchesFound, contextKindFormat, referenceRange?.displayableTitle, navArgs)
            }
        }
    }

    /**
     * Built from the resource, version and context ranges of the last successful search, plus the
     * device language code.
     */
    fun getMilestoneInRangeRequest(): GetMilestonesInRangeRequestDto {
        return GetMilestonesInRangeRequestDto(resourceId.toString(), resourceVersion.toString(), inlineSearchResults, Locale.getDefault().language)
    }

    fun getReferenceRange(index: Int): ReferenceRange {
        return referenceRangeAdapter.getItem(index)
    }

    fun getReferenceRangeAdapter(): ReferenceRangeAdapter {
        // Syncs the adapter's selection with the current range before handing it out.
        referenceRangeAdapter.setSelectedReferenceRange(referenceRange, true)
        return referenceRangeAdapter
    }

    /**
     * Hits missing either context field are skipped; for example, three hits with one null
     * contextLength give two ranges.
     */
    private fun getTextRanges(searchHits: List<SearchHitDto>): List<TextRangeDto> {
        val textRanges = mutableListOf<TextRangeDto>()
        for (hit in searchHits) {
            if (hit.contextLength == null || hit.contextOffset == null) {
                continue
            }
            textRanges.add(TextRangeDto(hit.contextOffset, hit.contextLength))
        }
        return textRanges
    }

    private fun createNavArgsToDisplayInlineSearch(logosResource: LogosResource, searchHits: List<SearchHitDto>): NavigateResourcePanelArguments {
        // The set drops context ranges that compare equal while keeping hit order.
        val inlineSearchRanges = LinkedHashSet<ContextualizedRange>()
        val inlineSearchMatches = mutableListOf<com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter.InlineSearchMatchItem>()
        // Positions are created while holding the resource's lock; use releases it when the block
        // ends.
        SinaiLock.lock(logosResource.resourceId).use {
            for (searchHit in searchHits) {
                if (searchHit.contextOffset == null || searchHit.contextLength == null) {
                    continue
                }
                val start = logosResource.createPositionFromIndexedOffset(searchHit.contextOffset, WorkState.NONE)
                // The end is the offset plus the length; a context offset of 100 and length of 20
                // maps positions for 100 and 120.
                val end = logosResource.createPositionFromIndexedOffset(searchHit.contextOffset + searchHit.contextLength, WorkState.NONE)
                // Hits whose offsets do not map to positions are left out of both lists.
                if (start == null || end == null) {
                    continue
                }
                val range = LogosResourceTextRange(start, end)
                val header = StringUtility.emptyIfNull(searchHit.header)
                val subHeader = StringUtility.emptyIfNull(searchHit.subHeader)
                val richTextLinks = StringUtility.emptyIfNull(searchHit.richTextLinks)
                val isRightToLeft = searchHit.isRightToLeft ?: false
                inlineSearchRanges.add(ContextualizedRange(range, header, subHeader, richTextLinks, isRightToLeft))
                // A hit can still contribute a context range without a match highlight when
                // offset, length or termId is missing.
                if (searchHit.offset == null || searchHit.length == null || searchHit.termId == null) {
                    continue
                }
                val matchStart = logosResource.createPositionFromIndexedOffset(searchHit.offset, WorkState.NONE)
                val matchEnd = logosResource.createPositionFromIndexedOffset(searchHit.offset + searchHit.length, WorkState.NONE)
                val matchRange = LogosResourceTextRange(matchStart, matchEnd)
                val termId = searchHit.termId
                val inlineSearchMatch = InlineSearchMatchVisualFilter.InlineSearchMatchItem(matchRange, termId)
                inlineSearchMatches.add(inlineSearchMatch)
            }
        }
        val inlineSearchDisplayRanges: MutableList<ContextualizedRange> = ArrayList(inlineSearchRanges)
        val currentPosition = view.currentPosition
        // Picks the first range, in hit order, at or after the current offset; with the current
        // position at 500 and ranges at 300 and 650, it picks 650.
        val initialRange: ContextualizedRange? = if (currentPosition != null) inlineSearchDisplayRanges.firstOrNull { r: ContextualizedRange -> r.textRange.indexedOffset >= currentPosition.indexedOffset } else null
        val navRequest = ResourcePanelNavigationRequest()
        navRequest.resource = logosResource
        // Falls back to the first range, then to the current position when no range was built.
        navRequest.position = initialRange?.textRange?.start ?: inlineSearchDisplayRanges.firstOrNull()?.textRange?.start ?: currentPosition
        navRequest.inlineSearchDisplayData = InlineSearchDisplayData(inlineSearchDisplayRanges, true)
        navRequest.inlineSearchMatches = inlineSearchMatches
        // Search navigation neither links panes nor records full history, unlike closing, which
        // uses LINK_ON_NAVIGATED and INCLUDE.
        val navArgs = ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(ReadingPanelNavigationArguments(panelHistoryManager.nextNavigationId, NavigationSource.OTHER, PaneLinkOptions.DO_NOT_LINK, HistoryOptions.INCLUDE_LOCAL_ONLY), navRequest, ResourceLocationRequirement.OPTIONAL, null, view.headerFooterOptions)
        return navArgs
    }

    /**
     * If an earlier search is still active (for example, a new kind found nothing), its query
     * stays as the subtitle. Otherwise the position-based subtitle returns and the state is
     * cleared.
     */
    internal fun cancelInlineSearch() {
        launch(Dispatchers.Main) {
            view.onShowPanelWorkIndicator(false, false)
            view.showInlineSearchErrorNotification()
            if (isInlineSearchActive()) {
                view.setSubtitle(query ?: "")
            } else if (resourceId != null) {
                view.setSubtitle(positionBasedSubtitle ?: "")
                clearState()
            }
        }
    }

    /**
     * Unlike cancelInlineSearch, this leaves the subtitle and the stored state untouched.
     */
    private fun errorResponse() {
        launch(Dispatchers.Main) {
            view.onShowPanelWorkIndicator(false, false)
            view.showInlineSearchErrorNotification()
        }
    }

    private fun clearInlineSearch(navArgs: NavigateResourcePanelArguments?) {
        if (isInlineSearchActive() && resourceId != null) {
            //Hide work indicator
            onShowPanelWorkIndicator(false)
            // The fallback arguments must be built before clearState, because they read
            // resourceId.
            val closeNavArgs = navArgs ?: createNavArgsForCurrentPosition()
            clearState()
            view.clearInlineSearch(closeNavArgs)
        }
    }

    private fun createNavArgsForCurrentPosition(): NavigateResourcePanelArguments {
        val navArgs = ReadingPanelNavigationArguments(panelHistoryManager.nextNavigationId, NavigationSource.OTHER, PaneLinkOptions.LINK_ON_NAVIGATED, HistoryOptions.INCLUDE)
        val request = ResourcePanelNavigationRequest()
        request.resource = CommonLogosServices.getOpenResourceHelper().openResource(resourceId)
        request.position = view.currentPosition
        return ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(navArgs, request, ResourceLocationRequirement.OPTIONAL, null, view.headerFooterOptions)
    }

    /**
     * Resets every field together, so isInlineSearchActive and isReferenceRangeSelectorShown both
     * become false.
     */
    private fun clearState() {
        query = null
        contextualizationKinds = null
        contextualizationKind = null
        referenceRange = null
        resourceId = null
        positionBasedSubtitle = null
        inlineSearchResults = null
        resourceVersion = null
    }

    /**
     * Chooses the Bible search kind; an unknown resource counts as not a Bible.
     */
    private fun isBible(resourceId: String): Boolean {
        val resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, ResourceFieldSet(ResourceField.TYPE))
        return resourceInfo != null && IResourceInfoUtility.isBible(resourceInfo)
    }

    /**
     * Controls the reference range and its selector, so it can be true for resources that isBible
     * rejects.
     */
    private fun isBibleLike(resourceId: String): Boolean {
        val resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, ResourceFieldSet(ResourceField.TYPE))
        return resourceInfo != null && IResourceInfoUtility.isBibleLike(resourceInfo)
    }

    /**
     * Posts to the main dispatcher, so the indicator may change after this call returns.
     */
    private fun onShowPanelWorkIndicator(start: Boolean) {
        launch(Dispatchers.Main) { view.onShowPanelWorkIndicator(start, false) }
    }
}
