/*
 * Lets the user pick facet filters for a note list: applied filters show as removable chips, and
 * the available facet terms show as groups in an expandable list. newInstance stores the query
 * inputs as arguments, and onCreateView reads them back. The applied filters and collapsed groups
 * come from the parent fragment's model at creation and are written back when leaving through the
 * toolbar or the back button. Every change to the filters or the search box calls reloadFilters,
 * and the presenter answers through the IFilter callbacks. The parent fragment must implement
 * INotesParentFragment, or the casts throw ClassCastException.
 */
package com.solvolio.notes.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.lansavio.notesapi.v1.models.NoteFacetFilterDto
import com.lansavio.notesapi.v1.models.NoteFacetResponseDto
import com.google.android.flexbox.FlexboxLayout
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.architecture.facetfilter.view.ChipView
import com.solvolio.architecture.facetfilter.view.FacetFilterCommon
import com.solvolio.architecture.facetfilter.view.SearchComponent
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.FilterItemModel
import com.solvolio.notes.viewinterface.IFilter
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.FilterPresenter
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.workspace.WorkspaceAnimationFragment

class FilterFragment : WorkspaceAnimationFragment(), IFilter {

    private lateinit var presenter: FilterPresenter
    private lateinit var facetFilterCommon: FacetFilterCommon
    private lateinit var chipView: ChipView<FilterItemModel>
    private lateinit var loadingProgress: ProgressBar
    private lateinit var searchBox: ClearableAutoCompleteTextView
    private lateinit var expandableListView: ExpandableListView
    private lateinit var expandableListAdapter: ExpandableListFilterAdapter
    private lateinit var searchComponent: SearchComponent
    /**
     * Applied filters in the order they were chosen. This one list feeds the chips, the presenter
     * query and the model handed back to the parent.
     */
    private var filtersAppliedList: MutableList<FilterItemModel> = mutableListOf()

    private var searchTerm: String? = null
    private var notebookId: String? = null
    private var trashed = false
    /**
     * Set by reloadFilters and cleared in loadFacets. While it is true, list taps are ignored, so
     * the adapter's positions cannot change under a click.
     */
    private var reloading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.filter_facets, container, false)
        facetFilterCommon = FacetFilterCommon(requireContext())
        presenter = FilterPresenter(this)
        chipView = ChipView(view.findViewById<FlexboxLayout>(R.id.filters_applied), { chip -> onChipRemoved(chip) }, context)
        loadingProgress = view.findViewById(R.id.loading_progress)

        // FragmentTitle is required, and the !! throws if it is missing. newInstance always stores
        // it, but the optional keys only when they are non-null.
        val fragmentTitle: String = requireArguments().getString("FragmentTitle")!!
        if (requireArguments().containsKey("SearchTerm")) {
            searchTerm = requireArguments().getString("SearchTerm")
        }

        if (requireArguments().containsKey("NotebookId")) {
            notebookId = requireArguments().getString("NotebookId")
        }
        // getBoolean returns false when the key is absent.
        trashed = requireArguments().getBoolean("Trashed")

        // Two toolbar actions: one hands the filters back and closes, the other clears every
        // filter.
        facetFilterCommon.setupToolbar(view.findViewById<View>(R.id.toolbar) as Toolbar, fragmentTitle, ::goBackWithNewFilters, ::clearAllFilters)

        // search component init
        searchBox = view.findViewById(R.id.filters_search)
        searchComponent = SearchComponent()

        // filters component init
        expandableListAdapter = ExpandableListFilterAdapter(requireContext())
        expandableListView = view.findViewById(R.id.filters_list)
        expandableListView.setAdapter(expandableListAdapter)
        expandableListView.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            if (!reloading) {
                // A "more" prompt row shows more terms for its group instead of adding a filter.
                if (expandableListAdapter.isMorePromptRow(groupPosition, childPosition)) {
                    expandableListAdapter.moreRequested(groupPosition)
                } else {
                    val facetTermData = expandableListAdapter.getChild(groupPosition, childPosition)
                    val noteFacetModel = expandableListAdapter.getGroup(groupPosition)
                    // The filter pairs the group's field with the tapped term's value. The term's
                    // label is kept separately for the chip text.
                    val newFilter = NoteFacetFilterDto.Builder().run {
                        setField(noteFacetModel.field)
                        setValue(facetTermData.value)
                        build()
                    }
                    val filterItemModel = FilterItemModel(newFilter, facetTermData.label)
                    filtersAppliedList.add(filterItemModel)
                    updateToolbar()
                    reloadFilters()
                    chipView.addAllChips(filtersAppliedList)
                }
            }
            // Returning true marks the click as handled.
            true
        }

        // restore the applied filters and collapsed groups from the parent's model
        val existingModel = (parentFragment as INotesParentFragment).getModel()
        // toMutableList makes a new list, so edits here do not touch the parent's list until
        // goBackWithNewFilters passes it back.
        filtersAppliedList = existingModel?.filtersList?.toMutableList() ?: mutableListOf()

        updateToolbar()
        chipView.addAllChips(filtersAppliedList)
        expandableListAdapter.setCollapsedGroups(existingModel?.collapsedGroups ?: emptyList())
        reloadFilters()

        val onBackButtonDown: () -> Unit = { goBackWithNewFilters() }
        val backButtonLifecycleObserver = BackButtonLifecycleObserver(activity, onBackButtonDown)
        // Device back is routed through goBackWithNewFilters, so leaving saves state the same way
        // as the toolbar.
        lifecycle.addObserver(backButtonLifecycleObserver)

        return view
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // attach the search component now that our view hierarchy has been established
        searchComponent.attach(requireActivity(), searchBox, ::reloadFilters)
    }

    override fun onPause() {
        super.onPause()
        expandableListAdapter.collapsedGroups
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the attach in onViewStateRestored, so a recreated view attaches to its new
        // search box.
        searchComponent.detach()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter jobs are cancelled only when the fragment itself is destroyed, not when its
        // view is.
        presenter.cancelJobs()
    }

    override fun progressBarVisible(visible: Boolean) {
        if (visible) {
            loadingProgress.visibility = View.VISIBLE
        } else {
            loadingProgress.visibility = View.GONE
        }
    }

    override fun loadFacets(facets: MutableList<NoteFacetResponseDto>?) {
        if (facets != null) {
            // Drops facets with no terms. For example, facets with 3 terms and 0 terms leave only
            // the first group.
            facets.retainAll {it.terms.size > 0}
            expandableListAdapter.setItems(facets)
            // The flag clears only for a non-null result. A null result leaves taps blocked until
            // a later load succeeds.
            reloading = false
        }
    }

    override fun resetExpandableList() {
        // select the first group when the list has content, then re-expand the remembered groups
        if (!expandableListAdapter.isEmpty) {
            expandableListView.setSelectedGroup(0)
        }
        // Re-expands the groups the adapter lists as expanded after new items are set.
        expandableListAdapter.expandedGroupPositions.forEach { expandableListView.expandGroup(it) }
    }

    private fun reloadFilters() {
        reloading = true
        // Passes the argument search term, the current search box text (or "" if it is null), the
        // notebook, the trashed flag and the DTOs of the applied filters.
        presenter.loadFilters(searchTerm, searchBox.text?.toString() ?: "", notebookId, trashed, filtersAppliedList.map { it.noteFacetFilter }.toMutableList())
    }

    private fun goToPreviousScreen() {
        if (parentFragment is INotesParentFragment) {
            (parentFragment as INotesParentFragment).closeModal()
        }
    }

    private fun updateToolbar() {
        // Clear all is enabled only while at least one filter is applied.
        facetFilterCommon.enableClearAll(filtersAppliedList.isNotEmpty())
    }

    private fun goBackWithNewFilters() {
        val parent = (parentFragment as INotesParentFragment)
        val existingModel = parent.getModel()
        // The lists are compared element by element with equals, so the parent is told of a change
        // only when the filters differ. Collapsed groups are saved every time.
        if (existingModel?.filtersList != filtersAppliedList) {
            parent.updateModelList(filtersAppliedList)
            parent.notifyModelListChanged()
        }
        parent.updateCollapsedGroups(expandableListAdapter.collapsedGroups)
        goToPreviousScreen()
    }

    private fun onChipRemoved(filterItemModel: FilterItemModel) {
        // remove deletes the first equal element only.
        filtersAppliedList.remove(filterItemModel)
        updateToolbar()
        reloadFilters()
    }

    private fun clearAllFilters() {
        filtersAppliedList.clear()
        updateToolbar()
        // Chips are cleared here directly because this path does not go through chip removal.
        chipView.clear()
        reloadFilters()
    }

    companion object {
        @JvmStatic
        fun newInstance(fragmentTitle: String, searchTerm: String?, notebookId: String?, trashed: Boolean): FilterFragment {
            return FilterFragment().apply {
                arguments = Bundle().apply {
                    putString("FragmentTitle", fragmentTitle)
                    // A null search term or notebook leaves out its key, so onCreateView's
                    // containsKey checks keep those fields null.
                    searchTerm?.let { putString("SearchTerm", searchTerm) }
                    notebookId?.let { putString("NotebookId", notebookId) }
                    putBoolean("Trashed", trashed)
                }
            }
        }
    }
}
