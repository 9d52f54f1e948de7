/*
 * Dialog that lets the user pick a search type, hands the result to the presenter and then closes.
 * newInstance stores the current type in the arguments, and onCreateView reads it back to build
 * the adapter and the list. Tapping a row, cancelling the dialog and pressing the toolbar
 * navigation button each end in goBackWith.
 */
package com.solvolio.commonlogos.search.searchtype

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.architecture.LargeDialogFragmentBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.SearchTypeFragmentBinding
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.utility.android.LengthUtility

class SearchTypeFragment : LargeDialogFragmentBase() {

    private lateinit var adapter: SearchTypeAdapter

    private lateinit var recycler: RecyclerView

    private lateinit var searchType: SearchType

    val presenter = SearchTypePresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Parsed from the string that newInstance wrote. requireArguments throws if the fragment
        // has no arguments.
        searchType = SearchType.parse(requireArguments().getString(SEARCH_TYPE_KEY))

        val binding = SearchTypeFragmentBinding.inflate(inflater, container, false)

        val toolbar: Toolbar = binding.searchTypeToolbar.toolbar
        setupToolbar(toolbar)

        // A tap reports that type and closes the dialog at once, so the checkmark never moves.
        adapter = SearchTypeAdapter(searchType) { newSelection ->
            goBackWith(newSelection)
        }

        recycler = binding.searchTypeRecycler
        recycler.setHasFixedSize(true)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        recycler.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        return binding.root
    }

    /**
     * Cancelling still reports a result: the adapter's selectedSearchType, which starts as the
     * type given to newInstance.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        goBackWithCurrentAdapterSelection()
    }

    private fun goBackWithCurrentAdapterSelection() {
        goBackWith(adapter.selectedSearchType)
    }

    private fun goBackWith(selectedSearchType: SearchType) {
        presenter.setSearchType(selectedSearchType)
        dismiss()
    }

    private fun setupToolbar(toolbar: Toolbar) {
        val padding = 17

        toolbar.title = resources.getString(R.string.type)
        // Only the right padding is replaced, with 17 dp converted to pixels. The other sides keep
        // their current values.
        toolbar.setPadding(toolbar.paddingLeft, toolbar.paddingTop, LengthUtility.scaleDipToPx(padding), toolbar.paddingBottom);
        toolbar.setNavigationOnClickListener {
            goBackWithCurrentAdapterSelection()
        }
    }

    companion object {
        private const val SEARCH_TYPE_KEY = "SEARCH_TYPE_KEY"

        @JvmStatic
        fun newInstance(selectedSearchType: SearchType): SearchTypeFragment {
            val bundle = Bundle()

            // Written with toString and read back by SearchType.parse in onCreateView, so the two
            // formats must agree.
            bundle.putString(SEARCH_TYPE_KEY, selectedSearchType.toString())
            val fragment = SearchTypeFragment()
            fragment.arguments = bundle
            fragment.retainInstance = false
            return fragment
        }
    }

}
