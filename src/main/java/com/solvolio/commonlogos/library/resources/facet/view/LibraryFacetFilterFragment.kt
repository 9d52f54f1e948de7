/*
 * Shows a dialog where the user picks facet terms to narrow a library search, then hands the
 * chosen terms back to the caller as a fragment result. onCreate reads the query, resource types,
 * audio flag, screen name, request code, and the initial and hidden filters from the arguments.
 * onCreateView then builds the chips, toolbar and expandable list and restores the saved collapsed
 * groups and search text. Each pick or chip removal edits filterTermsAppliedList and asks the
 * presenter to reload. The presenter answers through progressBarVisible, loadFacets and
 * resetExpandableList.
 */
package com.solvolio.commonlogos.library.resources.facet.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.setFragmentResult
import com.google.android.flexbox.FlexboxLayout
import com.solvolio.architecture.LargeDialogFragmentBase
import com.solvolio.architecture.facetfilter.view.ChipView
import com.solvolio.architecture.facetfilter.view.FacetFilterCommon
import com.solvolio.architecture.facetfilter.view.SearchComponent
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermList
import com.solvolio.commonlogos.library.resources.facet.presenter.LibraryFacetFilterPresenter
import com.solvolio.commonlogos.library.resources.facet.presenter.StateSaver
import com.solvolio.commonlogos.library.resources.facet.viewinterface.ILibraryFacetFilter
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import java.util.EnumSet
import kotlin.jvm.JvmStatic

class LibraryFacetFilterFragment : LargeDialogFragmentBase(), ILibraryFacetFilter {

    private val presenter = LibraryFacetFilterPresenter(this)
    private lateinit var loadingProgress: ProgressBar
    private lateinit var chipView: ChipView<FacetTerm>
    private var fullScreen: Boolean = true
    private lateinit var screenName: String
    private lateinit var stateSaver: StateSaver
    private lateinit var searchQuery: String
    private lateinit var resourceTypes: List<CommonResourceType>
    private lateinit var initialFilters: List<FacetTerm>
    /**
     * Hidden terms can stay in the applied list and in the returned result, but any applied term
     * whose label matches one of these gets no chip.
     */
    private lateinit var hiddenFilters: List<FacetTerm>
    private var audioOnly: Boolean = false
    /**
     * Set just before each presenter request and cleared in loadFacets, so list clicks that arrive
     * while facets are loading are dropped.
     */
    private var reloading: Boolean = false
    /**
     * The working set of applied terms, shared by the chips, the clear-all toolbar state, the
     * presenter's FacetContext and the returned result.
     */
    private var filterTermsAppliedList: FacetTermList = FacetTermList()
    private lateinit var expandableListAdapter: ExpandableListFilterAdapter
    private lateinit var expandableListView: ExpandableListView
    private lateinit var searchBox: ClearableAutoCompleteTextView
    private lateinit var searchComponent: SearchComponent
    private lateinit var facetFilterCommon: FacetFilterCommon

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.filter_facets, container, false)
        facetFilterCommon = FacetFilterCommon(requireContext())
        chipView = ChipView(view.findViewById<FlexboxLayout>(R.id.filters_applied), removed = { onChipRemoved(it) }, context)
        loadingProgress = view.findViewById(R.id.loading_progress)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val title = resources.getString(R.string.notes_filter_toolbar_title)
        facetFilterCommon.setupToolbar(toolbar, title, { goBackWithNewFilters() }, { clearAllFilters() })
        searchBox = view.findViewById(R.id.filters_search)
        searchComponent = SearchComponent()
        expandableListAdapter = ExpandableListFilterAdapter(requireContext())
        expandableListView = view.findViewById(R.id.filters_list)
        expandableListView.setAdapter(expandableListAdapter)
        expandableListView.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            // Clicks are ignored while the facets are being reloaded
            if (!reloading) {
                // The "more" prompt row asks the adapter to reveal more terms in that group
                // instead of applying a term.
                if (expandableListAdapter.isMorePromptRow(groupPosition, childPosition)) {
                    expandableListAdapter.moreRequested(groupPosition)
                } else {
                    val information = expandableListAdapter.getChild(groupPosition, childPosition)
                    val childTerm = information.facetTerm
                    // The list is changed before the toolbar update and reload, so the
                    // FacetContext built in reloadFacets already includes the picked term.
                    filterTermsAppliedList.addOrReplace(childTerm)
                    updateToolbar()
                    reloadFacets()
                    chipView.addAllChips(getFilterTermsToShow())
                }
            }
            // Returning true marks every child click as handled, including the ones ignored during
            // a reload.
            true
        }
        // onCreate runs before onCreateView, so initialFilters is already set; toMutableList gives
        // a new list, so later edits leave initialFilters untouched.
        filterTermsAppliedList = FacetTermList(initialFilters.toMutableList())
        updateToolbar()
        chipView.addAllChips(getFilterTermsToShow())
        expandableListAdapter.collapsedGroups = stateSaver.getRestoredCollapsedGroupList()
        // getFacetSearchFilter reads this box, so the first reloadFacets below already uses the
        // restored search text.
        searchBox.setText(stateSaver.getRestoredFacetSearchFilter())
        reloadFacets()
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchQuery = requireArguments().getString(ARG_SEARCH_QUERY, "")
        // Each stored name is turned back into a type through getByTypeName; a missing argument
        // gives an empty list.
        resourceTypes = requireArguments().getStringArrayList(ARG_RESOURCE_TYPES)?.map { CommonResourceType.getByTypeName(it) }
                ?: emptyList()
        audioOnly = requireArguments().getBoolean(ARG_AUDIO_ONLY, false)
        fullScreen = requireArguments().getBoolean(ARG_FULL_SCREEN, true)
        screenName = requireArguments().getString(ARG_SCREEN_NAME, "UnknownScreenName")
        stateSaver = StateSaver(screenName)
        initialFilters = requireArguments().getParcelableArrayList<FacetTerm>(ARG_INITIAL_FILTERS)?.toList()
                ?: emptyList()
        hiddenFilters = requireArguments().getParcelableArrayList<FacetTerm>(ARG_HIDDEN_FILTERS)?.toList()
                ?: emptyList()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Attached here and detached in onDestroyView; search input is routed to filterFacets.
        searchComponent.attach(requireActivity(), searchBox, { filterFacets() })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The collapsed groups and search text are saved whenever the view is torn down and are
        // read back in the next onCreateView.
        stateSaver.saveState(expandableListAdapter.collapsedGroups, getFacetSearchFilter())
        searchComponent.detach()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter jobs are cancelled only when the fragment itself is destroyed, not when just
        // its view goes away.
        presenter.cancelJobs()
    }

    override fun progressBarVisible(visible: Boolean) {
        loadingProgress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun loadFacets(facets: List<FacetCategoryTerms>?) {
        if (facets != null) {
            // Categories with no terms are dropped; a null list keeps the current items but still
            // ends the reload.
            expandableListAdapter.setItems(facets.filter { it.terms.isNotEmpty() })
        }
        reloading = false
    }

    override fun resetExpandableList() {
        // Scrolls to the first group only when the adapter has rows.
        if (!expandableListAdapter.isEmpty) {
            expandableListView.setSelectedGroup(0)
        }
        // Re-expands each group that the adapter reports as expanded.
        expandableListAdapter.expandedGroupPositions.forEach { expandableListView.expandGroup(it.toInt()) }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Dismissing by cancel returns the current filters, just like the toolbar's back action.
        goBackWithNewFilters()
    }

    private fun filterFacets() {
        reloading = true
        // Search input sends only the text to the presenter, while reloadFacets sends the full
        // FacetContext.
        presenter.filterFacets(getFacetSearchFilter())
    }

    private fun updateToolbar() {
        facetFilterCommon.enableClearAll(!filterTermsAppliedList.isEmpty())
    }

    private fun reloadFacets() {
        reloading = true
        // The context is rebuilt on every call, so it always reflects the current applied list and
        // search text.
        presenter.loadFilters(FacetContext(searchQuery, resourceTypes, audioOnly, getFacetSearchFilter(), filterTermsAppliedList))
    }

    private fun getFilterTermsToShow(): List<FacetTerm> {
        // For example, with applied terms A and B and a hidden term labelled like B, only A gets a
        // chip, while B is still returned.
        return filterTermsAppliedList.filter { filterTerm ->
            !hiddenFilters.any { it.label == filterTerm.label }
        }
    }

    private fun getFacetSearchFilter(): String {
        return searchBox.text.toString()
    }

    private fun onChipRemoved(filterItem: FacetTerm) {
        // The chips are not redrawn here, unlike in clearAllFilters, which clears them explicitly.
        filterTermsAppliedList.remove(filterItem)
        updateToolbar()
        reloadFacets()
    }

    internal fun goBackWithNewFilters() {
        // Without a request code no result is posted, but the dialog is still dismissed.
        val requestCode = requireArguments().getString(ARG_REQUEST_CODE)
        requestCode?.let {
            val result = Bundle()
            // The full applied list is returned, including hidden terms.
            result.putParcelableArrayList(RESULT_FILTERS_BUNDLE_KEY, filterTermsAppliedList)
            setFragmentResult(it, result)
        }
        dismiss()
    }

    internal fun clearAllFilters() {
        // Clearing also removes hidden terms that came in with the initial filters.
        filterTermsAppliedList.clear()
        updateToolbar()
        chipView.clear()
        reloadFacets()
    }

    companion object {
        private const val ARG_SEARCH_QUERY = "SearchQuery"
        private const val ARG_RESOURCE_TYPES = "ResourceTypes"
        private const val ARG_AUDIO_ONLY = "Audio"
        private const val ARG_FULL_SCREEN = "FullScreen"
        private const val ARG_SCREEN_NAME = "ScreenName"
        private const val ARG_INITIAL_FILTERS = "InitialFilters"
        private const val ARG_HIDDEN_FILTERS = "HiddenFilters"
        private const val ARG_REQUEST_CODE = "RequestCode"
        private const val RESULT_FILTERS_BUNDLE_KEY = "Result"

        @JvmStatic
        fun newInstance(searchQuery: String, resourceTypes: EnumSet<CommonResourceType>, audio: Boolean, fullScreen: Boolean, screenName: String, initialFilters: List<FacetTerm>, hiddenFilters: List<FacetTerm>, requestCode: String): LibraryFacetFilterFragment {
            val args = Bundle()
            args.putString(ARG_SEARCH_QUERY, searchQuery)
            args.putStringArrayList(ARG_RESOURCE_TYPES, ArrayList(resourceTypes.map { it.toString() }))
            args.putBoolean(ARG_AUDIO_ONLY, audio)
            args.putBoolean(ARG_FULL_SCREEN, fullScreen)
            args.putString(ARG_SCREEN_NAME, screenName)
            args.putParcelableArrayList(ARG_INITIAL_FILTERS, ArrayList(initialFilters))
            args.putParcelableArrayList(ARG_HIDDEN_FILTERS, ArrayList(hiddenFilters))
            args.putString(ARG_REQUEST_CODE, requestCode)

            val fragment = LibraryFacetFilterFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Callers read the posted result with this; it yields null when the bundle has no filters
         * entry.
         */
        fun getResultingFilters(bundle: Bundle): List<FacetTerm>? {
            return bundle.getParcelableArrayList(RESULT_FILTERS_BUNDLE_KEY)
        }
    }
}
