/*
 * Shows the parent's library resources in a RecyclerView filled from a cursor loader with id 5.
 * When the view is created, the parent's filter text is trimmed and its facet filters are combined
 * into clauses. Both go into a Bundle that starts the loader. onCreateLoader reads them back, adds
 * the parent's sort, type, trait and audio settings, and builds a LibraryLoader. Each finished
 * cursor is swapped into the adapter and its row count reported to the parent. While resumed,
 * local broadcasts either restart the loader with fresh arguments or just rebind rows after a
 * selection change.
 */
package com.solvolio.commonlogos.library.resources.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.library.resources.facet.model.sql.combineTermClauses
import com.solvolio.commonlogos.library.resources.presenter.LibrarySelectionPresenter
import com.solvolio.commonlogos.library.resources.viewinterface.ILibraryParentFragment
import com.solvolio.commonlogos.resourceinfo.view.ResourceInfoFragment
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ThreadUtility

class LibraryResourceListFragment : Fragment(), LibrarySelectionPresenter.IResourceListView {

	companion object {
		/**
		 * Columns passed as fields to every LibraryLoader built in onCreateLoader.
		 */
		@JvmField
		val RESOURCE_FIELDS =
			ResourceFieldSet(
				ResourceField.RESOURCE_ID,
				ResourceField.VERSION,
				ResourceField.TITLE,
				ResourceField.ABBREVIATED_TITLE,
				ResourceField.AUTHORS,
				ResourceField.DOWNLOAD_STATE,
				ResourceField.TRAITS,
				ResourceField.CUSTOM_TITLE,
				ResourceField.CUSTOM_ABBREVIATED_TITLE,
				ResourceField.USER_RATING,
				ResourceField.USER_SERIES_TITLE,
				ResourceField.USER_TAGS,
				ResourceField.SORT_TITLE,
				ResourceField.TYPE,
				ResourceField.SUPPORTED_PLATFORMS)

		/**
		 * The arguments Bundle is attached empty; nothing is read back from it.
		 */
		fun newInstance(): LibraryResourceListFragment {
			val fragment = LibraryResourceListFragment()
			val args = Bundle()
			fragment.arguments = args
			return fragment
		}

		/**
		 * Sort clauses indexed by the selected sort column. Resources sorted by LastUse are sorted first by the
		 * last use field and then by title on ties.
		 */
		private val SORT_COLUMN_VALUES = arrayOf(
			"SortTitle",
			"UserRating desc",
			"+LastUse desc, SortTitle")
	}

	private lateinit var recyclerView: RecyclerView

	/**
	 * Read from a resource boolean each time the view is created.
	 */
	private var enableTabletMode = false

	private val loaderCallbacks = object :LoaderManager.LoaderCallbacks<Cursor>{
		override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
			// A null Bundle or a missing key both yield an empty string, so the loader always gets
			// non-null filter text.
			val filterText = if (args != null && args.containsKey("FilterText")) {
				(args.getString("FilterText", ""))
			} else {
				""
			}

			val facetClauses = if (args != null && args.containsKey("FacetClauses")) {
				args.getString("FacetClauses", "")
			} else {
				""
			}

			// The parent's settings are read only here, when the loader is created, so a sort or
			// type change has no effect until refreshResults restarts the loader.
			// SORT_COLUMN_VALUES has three entries, so selectedSortColumnIndex must be 0 to 2.
			val libraryParentFragment = getLibraryParentFragment()
			return LibraryLoader(context = requireActivity(),
													  filterText = filterText,
													  fields = RESOURCE_FIELDS,
													  sortColumnValue = SORT_COLUMN_VALUES[libraryParentFragment.selectedSortColumnIndex],
													  types = libraryParentFragment.requestedResourceTypes,
													  traitText = libraryParentFragment.traitText,
													  audio = libraryParentFragment.isAudio,
													  facetClauses = facetClauses)
		}

		override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
			// Only loader id 5 is started by this fragment, so any other id is treated as an
			// error.
			when (loader.id) {
				// Resource list loader
				5 -> {
					adapter.swapCursor(data)
					// The count is reported after the swap so that getCount sees the new cursor.
					getLibraryParentFragment().updateResourceCount(getCount())
				}
				else -> throw IllegalStateException(
					"onLoadFinished called with invalid loader id:" + loader.id)
			}
		}

		override fun onLoaderReset(loader: Loader<Cursor>) {
			// Drops the adapter's cursor when the loader's data is being invalidated.
			adapter.swapCursor(null)
		}
	}

	private val receiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			// A broadcast that arrives while the fragment is not resumed is ignored rather than
			// queued.
			if (!isResumed) {
				return
			}

			if ("LibraryFragment.NeedsRefresh" == intent.action) {
				// If the extra is absent, the list keeps its scroll position.
				refreshResults(intent.getBooleanExtra("LibraryFragment.ShouldScrollToTop", false))
			} else if ("LibrarySelectionPresenter.SELECT_STATE_CHANGED" == intent.action) {
				// A selection change only rebinds the visible rows; no new query is run.
				adapter.notifyDataSetChanged()
			}
		}
	}

	private lateinit var adapter: LibraryItemAdapter

	private lateinit var selectionPresenter: LibrarySelectionPresenter

	private lateinit var inflater:LayoutInflater

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Stored here and used by onCreateView instead of that method's own inflater parameter.
		inflater = LayoutInflater.from(activity)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

		enableTabletMode = resources.getBoolean(R.bool.library_enable_tablet_mode)


		// Inflate the layout for this fragment
		return this.inflater.inflate(R.layout.fragment_library_resource_list, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		recyclerView = view.findViewById(R.id.library_list)

		recyclerView.layoutManager = LinearLayoutManager(context)

		// Uses the app's divider drawable when it resolves; otherwise the decoration keeps its
		// default divider.
		recyclerView.addItemDecoration(
			DividerItemDecoration(recyclerView.context, (recyclerView.layoutManager as LinearLayoutManager).orientation).apply {
				ContextCompat.getDrawable(requireContext(), R.drawable.divider)?.let {
					this.setDrawable(it)
				}
			}
		)

		// Registers this fragment with the parent's presenter so the presenter can call getCount
		// and getAllResourceIds.
		selectionPresenter = getLibraryParentFragment().getSelectionPresenter()
		selectionPresenter.resourceListView = this

		adapter = LibraryItemAdapter(requireActivity(), getLibraryParentFragment())
		recyclerView.adapter = adapter

		// Setup loader to populate list
		val libraryParentFragment = getLibraryParentFragment()

		// Trim the leading and trailing whitespace.
		val filterText = libraryParentFragment.getFilterText()
		// Trims from both ends, treating any char <= ' ' (control chars included) as space.
		// Example "  ab ": start moves to 2, then end drops from 4 to 3, giving "ab". An all-space
		// or empty string leaves start past end, so the result is "".
		var start = 0
		var end = filterText.length - 1
		var foundNonSpace = false
		while (start <= end) {
			val c = if (!foundNonSpace) filterText[start] else filterText[end]
			val isSpaceChar = c <= ' '
			if (!foundNonSpace) {
				if (!isSpaceChar) {
					foundNonSpace = true
				} else {
					start++
				}
			} else {
				if (!isSpaceChar) {
					break
				}
				end--
			}
		}

		val query = filterText.subSequence(start, end + 1).toString()
		val facetClauses = combineTermClauses(libraryParentFragment.getFilters())
		val args = Bundle()
		args.putString("FilterText", query)
		args.putString("FacetClauses", facetClauses)


		// initLoader reuses an existing loader with id 5 if one survives, for example after a
		// configuration change, and then these args are ignored.
		LoaderManager.getInstance(this).initLoader(5, args, loaderCallbacks)
	}

	override fun onResume() {
		super.onResume()

		val intentFilter = IntentFilter()
		intentFilter.addAction("LibraryFragment.NeedsRefresh")
		intentFilter.addAction("LibrarySelectionPresenter.SELECT_STATE_CHANGED")
		// Registered on the application context's LocalBroadcastManager; onPause must unregister
		// the same receiver object.
		LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(receiver, intentFilter)
	}



	private fun refreshResults(shouldScrollToTop: Boolean) {
		// Touches the RecyclerView and LoaderManager, so it must be called on the UI thread.
		ThreadUtility.verifyThreadIsUIThread()

		val libraryParentFragment = getLibraryParentFragment()

		// Trim the leading and trailing whitespace.
		val filterText = libraryParentFragment.getFilterText()
		var start = 0
		var end = filterText.length - 1
		var foundNonSpace = false
		while (start <= end) {
			val c = if (!foundNonSpace) filterText[start] else filterText[end]
			val isSpaceChar = c <= ' '
			if (!foundNonSpace) {
				if (!isSpaceChar) {
					foundNonSpace = true
				} else {
					start++
				}
			} else {
				if (!isSpaceChar) {
					break
				}
				end--
			}
		}

		val query = filterText.subSequence(start, end + 1).toString()
		val facetClauses = combineTermClauses(libraryParentFragment.getFilters())

		if (shouldScrollToTop) {
			// Scrolls before the reload, while the old rows are still shown.
			recyclerView.layoutManager?.scrollToPosition(0)
		}
		val args = Bundle()
		args.putString("FilterText", query)
		args.putString("FacetClauses", facetClauses)

		// Unlike initLoader, this discards any loader with id 5 and calls onCreateLoader again, so
		// new args and current parent settings take effect.
		LoaderManager.getInstance(this).restartLoader(5, args, loaderCallbacks)
	}

	override fun onPause() {
		super.onPause()
		// Balances the registration in onResume.
		LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(receiver)

		// Dismiss the resource info dialog if it is showing.
		val fragManager = requireActivity().supportFragmentManager
		(fragManager.findFragmentByTag(ResourceInfoFragment::class.java.canonicalName) as DialogFragment?)?.dismiss()
	}

	override fun onDestroy() {
		super.onDestroy()
		// onDestroy can run without onViewCreated having run, so the lateinit field is checked
		// before the adapter is detached.
		if (::recyclerView.isInitialized)
			recyclerView.adapter = null
	}

	/**
	 * adapter is lateinit, so calling this before onViewCreated throws.
	 */
	override fun getCount(): Int = adapter.itemCount

	/**
	 * Walks every row of the current cursor, then restores its original position so the adapter's
	 * binding is not disturbed. A null or empty cursor gives an empty list.
	 */
	override fun getAllResourceIds(): List<String> {
		val resourceIds = mutableListOf<String>()
		val cursor = adapter.cursor
		if (cursor != null) {
			val position = cursor.position
			val resourceIdColumn = cursor.getColumnIndex("ResourceId")
			cursor.moveToFirst()
			while (!cursor.isAfterLast) {
				resourceIds.add(cursor.getString(resourceIdColumn))
				cursor.moveToNext()
			}
			cursor.moveToPosition(position)
		}
		return resourceIds
	}

	/**
	 * Throws ClassCastException if the parent is absent or does not implement
	 * ILibraryParentFragment.
	 */
	private fun getLibraryParentFragment(): ILibraryParentFragment = parentFragment as ILibraryParentFragment
}
