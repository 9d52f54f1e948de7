/*
 * Dialog for choosing which resources a search covers. onCreateView restores the current filter
 * from the arguments, makes it the adapter's initial selection, shows the progress bar and asks
 * the presenter for groups. The presenter calls back loadWhichResourceGroups, which fills the
 * adapter, expands groups and hides the progress bar. Every exit goes through goBackWith: a row
 * click, the navigation button, cancelling, or a result from the library picker. goBackWith
 * accepts only filter items, hands the filter to the presenter and dismisses the dialog.
 */
package com.solvolio.commonlogos.search.whichresources

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.setFragmentResultListener
import com.solvolio.architecture.LargeDialogFragmentBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.library.resources.view.LibraryFragment
import com.solvolio.digitallibrary.search.SearchFilterItem
import com.solvolio.digitallibrary.search.SearchFilterItemUtility
import com.solvolio.utility.android.LengthUtility

class WhichResourcesFragment : LargeDialogFragmentBase(), IWhichResources {
    /**
     * Built when the fragment is constructed, with this fragment as its view, before any view
     * exists.
     */
    val presenter = WhichResourcesPresenter(this)

    private lateinit var expandableListView: ExpandableListView
    /**
     * Nullable, so progressBarVisible does nothing when the layout has no view with that id.
     */
    private var loadingProgress: ProgressBar? = null

    private lateinit var expandableListAdapter: WhichResourcesExpandableListAdapter

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requireArguments throws if the fragment was not given arguments, so it should be created
        // through newInstance.
        val selectedSearchFilter = SearchFilterItem.restoreFromString(
            requireArguments().getString(SEARCH_FILTER_KEY)
        )
        val selectedWhichResource = WhichResourcesSearchFilterItem(selectedSearchFilter)

        val view = layoutInflater.inflate(R.layout.search_which_resources, container, false)
        with(view) {
            loadingProgress = findViewById(R.id.loading_progress)
            // Stays visible until loadWhichResourceGroups hides it.
            progressBarVisible(true)

            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            setupToolbar(toolbar)

            // Clicking a filter row closes the dialog at once with that row as the result.
            expandableListAdapter = WhichResourcesExpandableListAdapter(
                requireContext(),
                selectedWhichResource
            ) { newSelection -> goBackWith(newSelection) }

            expandableListView = findViewById(R.id.expandable_list)
            expandableListView.setAdapter(expandableListAdapter)

            // This runs only after the adapter is assigned, because loadWhichResourceGroups uses
            // the lateinit expandableListAdapter.
            presenter.loadWhichResourcesGroups(selectedWhichResource.searchFilterItem)
        }

        return view
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Back or an outside touch returns the adapter's current selection, which is the initial
        // filter unless a row was clicked.
        goBackWithCurrentAdapterSelection()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter jobs end with the fragment, so they stop calling back into a fragment that has
        // been destroyed.
        presenter.cancelJobs()
    }

    override fun loadWhichResourceGroups(groups: List<WhichResourcesGroup>) {
        expandableListAdapter.setItems(groups)
        // This runs after setItems, so the empty check and the expanded positions reflect the new
        // groups.
        resetExpandableList()
        progressBarVisible(false)
    }

    override fun showResourceSelectionDialog() {
        val requestKey = "WhichResourcesRequest"
        // The same requestKey ties the picker's result to the listener registered below.
        val dialogFragment = LibraryFragment.newLibraryInstance(true, true, emptyList(), null, requestKey)
        dialogFragment.apply {
            show(this@WhichResourcesFragment.parentFragmentManager, "SearchResourcePicker")
            setFragmentResultListener(requestKey) { _, bundle ->
                val selectedResourceId = LibraryFragment.getSelectedResourceId(bundle)
                // A null resource id is ignored, so this dialog stays open.
                selectedResourceId?.let {
                    goBackWith(WhichResourcesSearchFilterItem(
                        SearchFilterItemUtility.createFromResourceId(it))
                    )
                }
            }
        }
    }

    private fun progressBarVisible(visibility: Boolean) {
        loadingProgress?.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    private fun resetExpandableList() {
        // Group 0 exists only when the adapter has items, so an empty list is not asked to select
        // it.
        if (!expandableListAdapter.isEmpty) {
            expandableListView.setSelectedGroup(0)
        }
        // Groups the base adapter reports as expanded are expanded again after each reload.
        for (i in expandableListAdapter.expandedGroupPositions) {
            expandableListView.expandGroup(i)
        }
    }

    private fun setupToolbar(toolbar: Toolbar) {
        with(toolbar) {
            title = resources.getString(R.string.search)
            // Only the right padding changes, to 17 dp converted to pixels; the other sides keep
            // their current values.
            setPadding(
                paddingLeft,
                paddingTop,
                LengthUtility.scaleDipToPx(17),
                paddingBottom
            )
            setNavigationOnClickListener { goBackWithCurrentAdapterSelection() }
        }
    }

    private fun goBackWithCurrentAdapterSelection() {
        goBackWith(expandableListAdapter.selectedWhichResource)
    }

    private fun goBackWith(selectedWhichResource: WhichResourcesListItem?) {
        // A null selection or a selector item returns without dismissing, so the dialog stays
        // open.
        val searchFilterEntry = (selectedWhichResource as? WhichResourcesSearchFilterItem)
            ?: return

        // The filter is handed to the presenter before the dialog is dismissed.
        presenter.setSearchFilterItem(searchFilterEntry.searchFilterItem)
        dismiss()
    }

    companion object {
        /**
         * Argument key shared by newInstance and onCreateView.
         */
        private const val SEARCH_FILTER_KEY = "SEARCH_FILTER_KEY"

        /** @param selectedSearchFilter The current search option that was chosen. */
        @JvmStatic
        fun newInstance(selectedSearchFilter: SearchFilterItem): WhichResourcesFragment =
            WhichResourcesFragment().apply {
                // The filter travels as the string from saveToString and is rebuilt with
                // restoreFromString in onCreateView, so those two must round-trip. With
                // retainInstance false, the state is rebuilt from these arguments instead.
                arguments = Bundle().apply {
                    putString(SEARCH_FILTER_KEY, selectedSearchFilter.saveToString())
                }
                retainInstance = false
            }
    }
}
