/*
 * Feeds an expandable list of search results with one or two groups: an optional leading group
 * backed by the factbook-top-3, fuzzy or reference provider, and a group backed by the main
 * provider. Counts, labels and row data are all resolved through getSearchResultsProvider, which
 * uses the show flags and the reference provider's showReference to decide what group 0 holds.
 * Rows past a provider's results become status rows for an error, no results, loading or a "more"
 * link. Binding such a row while searching can call back through OnSearchMoreListener to fetch
 * more. Factbook results use their own binding-based layout, and every other row, status rows
 * included, uses the search_item layout held by ViewHolder.
 */
package com.solvolio.commonlogos.search

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.solvolio.architecture.LogosExpandableListAdapter
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ResourceRichTextUtility
import com.solvolio.commonlogos.databinding.SearchItemFactbookBinding
import com.solvolio.digitallibrary.search.ISearchResultsProvider
import com.solvolio.digitallibrary.search.SearchResultData
import com.solvolio.digitallibrary.search.SearchResultsProvider
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.RichText
import com.solvolio.utility.android.RichTextToSpannedSettings
import okhttp3.internal.toHexString

class SearchResultAdapter(
    activity: Activity,
    private val searchResultsProviderFactbookTop3: SearchResultsProvider,
    private val searchResultsProviderFuzzy: SearchResultsProvider,
    private val searchResultsProvider: SearchResultsProvider,
    private val referenceTextProvider: ReferenceTextProvider
) : LogosExpandableListAdapter(activity) {
    /**
     * Implemented by the host to load more results for one group; the type passed comes from
     * SearchResultType.from with that group's factbook and fuzzy flags.
     */
    interface OnSearchMoreListener {
        fun onSearchMore(searchResultType: SearchResultsProvider.SearchResultType)
    }

    companion object {
        /**
         * Shared by every adapter instance and reused for each preview conversion.
         */
        private val richTextSettings: RichTextToSpannedSettings = RichTextToSpannedSettings()
    }

    private var searchMoreListener: OnSearchMoreListener? = null
    /**
     * Together with showFuzzy and the reference provider's showReference, decides whether a second
     * group exists and what group 0 shows; all three are read again on every count, label and data
     * call.
     */
    var showFactbookTop3 = false
    var showFuzzy = false
    private val factbookGroupHeader: String = getString(R.string.tools_factbook)
    private val fuzzyGroupHeader: String = getString(R.string.search_fuzzy_results)
    /**
     * Public so the caller can rename the main results group; used for any group that no flag
     * claims.
     */
    var nonFuzzyGroupHeader: String = getString(R.string.search_results)

    fun setSearchMoreListener(listener: OnSearchMoreListener?) {
        searchMoreListener = listener
    }

    override fun getGroupLabel(groupPosition: Int): String {
        return when {
            isFactbookTop3(groupPosition) -> factbookGroupHeader
            isFuzzy(groupPosition) -> fuzzyGroupHeader
            isReference(groupPosition) -> referenceTextProvider.bibleVersionName
            else -> nonFuzzyGroupHeader
        }
    }

    /**
     * Any one flag adds the leading group, so the count is 1 or 2, never 3, even if several flags
     * are set.
     */
    override fun getGroupCount(): Int {
        return if (!showFactbookTop3 && !showFuzzy && !referenceTextProvider.showReference) {
            1
        } else {
            2
        }
    }

    /**
     * Adds a status row after the results when needed: a SEARCHING provider with 20 results yields
     * 21 rows, the last being the loading or "more" row, while a FINISHED provider with 0 results
     * yields 1 row for the no-results message.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        val searchResultsProvider = getSearchResultsProvider(groupPosition)
        val size = searchResultsProvider.size()

        return when (searchResultsProvider.state) {
            ISearchResultsProvider.SearchProviderState.FINISHED ->
                if (searchResultsProvider.size() == 0) 1 else size
            ISearchResultsProvider.SearchProviderState.FAILED,
            ISearchResultsProvider.SearchProviderState.SEARCHING -> size + 1
            ISearchResultsProvider.SearchProviderState.NO_SEARCH -> size
            else -> size
        }
    }

    override fun getGroup(groupPosition: Int): ISearchResultsProvider {
        return getSearchResultsProvider(groupPosition)
    }

    /**
     * Positions at or past the provider's size return null, which marks the status row that
     * getChildrenCount added.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): SearchResultData? {
        val searchResultsProvider = getSearchResultsProvider(groupPosition)
        return if (childPosition < searchResultsProvider.size()) {
            searchResultsProvider[childPosition]
        } else {
            null
        }
    }

    /**
     * convertView is reused as is; this relies on the list recycling by getChildType, so a type-1
     * view carries a FactbookViewHolder tag and a type-0 view a ViewHolder tag.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        return when (val type = getChildType(groupPosition, childPosition)) {
            0 -> {
                val view = convertView ?: createNormalView(parent)
                bindNormalView(view, groupPosition, childPosition)
                view
            }
            1 -> {
                val view = convertView ?: createFactbookView(parent)
                val viewHolder = view.tag as FactbookViewHolder
                getChild(groupPosition, childPosition)?.let { childData -> viewHolder.bind(childData) }
                view
            }
            else -> throw IllegalArgumentException("Unknown search result type $type")
        }
    }

    /**
     * Must cover both values getChildType returns, or recycled views could come back with the
     * wrong layout.
     */
    override fun getChildTypeCount(): Int {
        return 2
    }

    /**
     * A null child (status row) counts as type 0, so status rows use the normal layout.
     */
    override fun getChildType(groupPosition: Int, childPosition: Int): Int {
        val childData = getChild(groupPosition, childPosition)
        return if (childData?.type == SearchResultData.SearchResultDataType.Factbook) 1 else 0
    }

    private fun createNormalView(parent: ViewGroup): View {
        val view = layoutInflater.inflate(R.layout.search_item, parent, false)
        // The holder stores itself in the view's tag in its constructor, so the returned instance
        // is not kept here.
        ViewHolder(view)
        return view
    }

    private fun createFactbookView(parent: ViewGroup): View {
        val factbookBinding = SearchItemFactbookBinding.inflate(layoutInflater, parent, false)
        FactbookViewHolder(factbookBinding)
        return factbookBinding.root
    }

    private fun bindNormalView(view: View, groupPosition: Int, childPosition: Int) {
        val viewHolder = view.tag as ViewHolder
        val item = getChild(groupPosition, childPosition)

        if (item != null) {
            viewHolder.titleText.text = item.title
            // Fuzzy results show no resource title; the text is cleared rather than left alone so
            // a recycled row shows no stale title.
            viewHolder.resourceText.text = if (isFuzzy(groupPosition)) "" else getBestResourceTitle(item)


            val richText = if (item.preview.isNullOrEmpty())
                ""
            else {
                // The theme's highlight colour is written as hex into every bold run of the
                // preview markup, so bold runs render with a background: FontBold="True" becomes
                // FontBold="True" BackgroundColor="<hex>".
                val htmlHighlightColor = ContextUtility.obtainStyledColorAttribute(context, R.attr.searchHighlightColor).toHexString()
                StringUtility.renderWithBestFonts(
                    RichText.fromRichTextFragment(item.preview.replace(
                        "FontBold=\"True\"",
                        "FontBold=\"True\" BackgroundColor=\"$htmlHighlightColor\""),
                        ResourceRichTextUtility.getDefaultResourceSerializer(),
                        richTextSettings,
                        null))
            }

            viewHolder.descriptionText.text = richText

            // Both branches are needed because rows are recycled: a reference row caps the
            // description at three lines, and any other row must undo that cap.
            if (isReference(groupPosition))
                viewHolder.limitDescriptionLines()
            else
                viewHolder.unlimitDescriptionLines()

            viewHolder.showResultFields()

        } else {
            // Status rows start as message-only; the provider's state then picks the message,
            // loading indicator or "more" link.
            viewHolder.showStatusFields()
            viewHolder.statusProgress.visibility = View.GONE
            viewHolder.statusMessage.visibility = View.VISIBLE
            val searchResProvider = getSearchResultsProvider(groupPosition)

            when (searchResProvider.state) {
                ISearchResultsProvider.SearchProviderState.FAILED -> viewHolder.showMessage(R.string.search_error)
                ISearchResultsProvider.SearchProviderState.SEARCHING -> {
                    // Without a listener nothing is requested and the row is left as set above.
                    searchMoreListener?.let { listener ->
                        val type = SearchResultsProvider.SearchResultType.from(isFactbookTop3(groupPosition), isFuzzy(groupPosition))

                        // Auto-loading requests more as soon as the status row is bound, so
                        // reaching the end of the group triggers it without a tap.
                        if (autoLoadMore(groupPosition)) {
                            viewHolder.showLoading()
                            listener.onSearchMore(type)
                        } else {
                            viewHolder.showMore { listener.onSearchMore(type) }
                        }
                    }
                }
                // A FINISHED provider only has a status row when it is empty, since
                // getChildrenCount adds none otherwise; NO_SEARCH adds no status row, so a null
                // child is not expected in that state.
                ISearchResultsProvider.SearchProviderState.FINISHED ->
                    if (searchResProvider.size() == 0) viewHolder.showMessage(R.string.search_no_results)
                else -> throw IllegalStateException()
            }
        }
    }

    /**
     * Prefers the abbreviated title and falls back to the full title when the abbreviation is null
     * or empty.
     */
    private fun getBestResourceTitle(resultData: SearchResultData): String {
        var resourceTitle = resultData.resourceAbbreviatedTitle

        if (StringUtility.isNullOrEmpty(resourceTitle)) {
            resourceTitle = resultData.resourceTitle
        }

        return resourceTitle
    }

    /**
     * Group 0 goes to the reference provider first, then factbook top 3, then fuzzy; group 1, and
     * group 0 when no flag is set, use the main provider.
     */
    private fun getSearchResultsProvider(groupPosition: Int): ISearchResultsProvider {
        return when {
            isReference(groupPosition) -> referenceTextProvider
            isFactbookTop3(groupPosition) -> searchResultsProviderFactbookTop3
            isFuzzy(groupPosition) -> searchResultsProviderFuzzy
            else -> searchResultsProvider
        }
    }

    /**
     * The main group always auto-loads; the factbook and fuzzy groups auto-load only while they
     * hold no results, so a fuzzy group with 5 results that is still searching shows a "more" link
     * instead.
     */
    private fun autoLoadMore(group: Int): Boolean {
        return !isFuzzy(group) && !isFactbookTop3(group) || isFactbookTop3(group) && searchResultsProviderFactbookTop3.size() == 0 ||
            isFuzzy(group) && searchResultsProviderFuzzy.size() == 0
    }

    /**
     * Only group 0 can be a special group, and only while its flag is set; the three checks do not
     * exclude each other.
     */
    fun isFactbookTop3(groupPosition: Int): Boolean {
        return showFactbookTop3 && groupPosition == 0
    }

    fun isFuzzy(groupPosition: Int): Boolean {
        return showFuzzy && groupPosition == 0
    }

    fun isReference(groupPosition: Int): Boolean {
        return referenceTextProvider.showReference && groupPosition == 0
    }
}
