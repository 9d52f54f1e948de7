/*
 * Shows a searchable, scrolling list of media items, with MediaListPresenter doing the loading and
 * MediaListAdapter drawing the results. Each edit in the search bar restarts a 1.5-second delayed
 * runnable, so only the last edit clears the list and reloads from offset 0. Scrolling down near
 * the end asks for the next page, starting at the key the presenter last returned. The loading
 * flag is set by startLoad and cleared by load, which stops scroll events from sending overlapping
 * page requests. The parent fragment must implement IVisualCopyParentFragment, since the data,
 * toolbar and back navigation all come from it.
 */
package com.solvolio.commonlogos.visualcopy.view

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.visualcopy.viewinterface.IMediaListItemClickListener
import com.solvolio.commonlogos.visualcopy.viewinterface.IMediaListView
import com.solvolio.commonlogos.visualcopy.viewinterface.IVisualCopyParentFragment
import com.solvolio.commonlogos.visualcopy.viewpresenter.MediaListPresenter
import com.solvolio.notes.view.isNearingEnd
import com.solvolio.utility.android.WindowUtility

class MediaListFragment : Fragment(), IMediaListView, IMediaListItemClickListener {
    /**
     * Reads the display size once, when it is built, so callers create a fresh instance whenever
     * they need current dimensions, as after a rotation.
     */
    inner class RecyclerCellDimensions {
        var width = 0
        var height = 0

        private fun recalculate() {
            val displayMetrics = DisplayMetrics()
            // If the fragment has no activity yet, the metrics are never filled in and the
            // dimensions come from an unfilled DisplayMetrics.
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            width = displayMetrics.widthPixels
            height = calculateCellHeight(width)
        }

        init {
            recalculate()
        }
    }

    /**
     * Built with the fragment itself as the view, so presenter callbacks land in load and
     * showProgressBar.
     */
    private var presenter = MediaListPresenter(this)

    private lateinit var bannerTextView: TextView
    private lateinit var changeTextView: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var searchBar: EditText
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: MediaListAdapter
    private lateinit var loadRequestRunnable: Runnable

    /**
     * The offset for the next page request; it is replaced by each load callback and starts at 0.
     */
    private var nextMediaItemKey: Int = 0
    /**
     * True from startLoad until load arrives, so the scroll listener does not ask for the same
     * page twice.
     */
    private var loading: Boolean = false
    /**
     * The query last sent to the presenter, which can differ from what is in the search bar while
     * the delay is pending.
     */
    private var searchText = ""
    /**
     * Null when no delayed search is pending.
     */
    private var loadRequestDelayHandler: Handler? = null

    /**
     * Needs the adapter from onCreate, so it relies on onCreate having run first.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val cellDimensions = RecyclerCellDimensions()
        adapter.resize(cellDimensions.width, cellDimensions.height)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cellDimensions = RecyclerCellDimensions()
        // The adapter is created here rather than in onCreateView, so its items outlive view
        // recreation and the itemCount check below skips a reload.
        adapter = MediaListAdapter(this, presenter, cellDimensions.width, cellDimensions.height)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view : View = inflater.inflate(R.layout.visual_copy_media_collection_view, container, false)

        bannerTextView = view.findViewById(R.id.banner_text)
        searchBar = view.findViewById(R.id.search_bar)
        changeTextView = view.findViewById(R.id.change_text)
        progressBar = view.findViewById(R.id.progress_bar)
        recyclerView = view.findViewById(R.id.recycler)

        loadRequestRunnable = Runnable {
            // Only search the server if the searchBar text has actually changed.
            if (searchText != searchBar.text.toString()) {
                // Changing the search query, clear the current list. startLoad() will start from the top of a new list.
                adapter.clear()
                searchText = searchBar.text.toString()
                startLoad(0, searchText)
            }
        }

        searchBar.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }
            override fun beforeTextChanged(s: CharSequence ,start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reset the timer delay.
                cancelLoadRequestDelayTimer()
                // The earlier handler's callback has just been removed, so only this newest post
                // can run.
                loadRequestDelayHandler = Handler(Looper.getMainLooper())
                // Post the request delayed so only the last request is executed.
                loadRequestDelayHandler?.postDelayed(loadRequestRunnable, 1500) // 1.5 seconds
            }
        })

        // Handle the enter key input from the on-screen keyboard.
        searchBar.imeOptions = EditorInfo.IME_ACTION_DONE
        searchBar.setOnEditorActionListener(MediaListFragmentEditorActionListener(this))

        changeTextView.setOnClickListener {
            showSearchBar(true)
        }

        // Set the size of the cells that represent the assets.
        val cellDimensions = RecyclerCellDimensions()
        adapter.resize(cellDimensions.width, cellDimensions.height)

        // Set the layout manager on the newly inflated recyclerView.
        val manager: RecyclerView.LayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = manager
        // Page loads come only from downward scrolls; a list too short to scroll gets no further
        // pages this way.
        recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    // This is the normal "scrolling" direction, not reversing.
                    if (recyclerView.isNearingEnd() && !loading) {
                        // Request the next group of items, starting with the next media item key that we were returned.
                        startLoad(nextMediaItemKey, searchText)
                    }
                }
            }
        })

        // This cast holds because the manager assigned just above is a LinearLayoutManager.
        val orientation = (recyclerView.layoutManager as LinearLayoutManager).orientation
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, orientation)
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.adapter = adapter

        // Initialize the presenter with the parent fragment's data.
        val fragmentData = (parentFragment as IVisualCopyParentFragment).getData()
        presenter.initialize(fragmentData)
        setUpToolbar()

        // The search bar is shown when a query is active or when the data lacks a resourceId or
        // serialRef; otherwise the banner and the change link are shown instead.
        val shouldDisplayText = searchText.isNotEmpty() || null == fragmentData.resourceId || null == fragmentData.serialRef
        showSearchBar(shouldDisplayText)

        // If the adapter is empty, get and display the list items.
        if (adapter.itemCount == 0) {
            // The default arguments mean offset 0 and a null search text, so the first page is
            // unfiltered.
            startLoad()
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the presenter's running jobs, so none of them calls back into a destroyed
        // fragment.
        presenter.cancelJobs()
    }

    override fun onPause() {
        super.onPause()
        // Removing the pending search here stops it from firing, and touching views, while the
        // fragment is paused.
        cancelLoadRequestDelayTimer()
        WindowUtility.hideSoftKeyboard(activity, activity?.window)
    }

    /**
     * Called by the presenter when a page arrives; items are appended, so an earlier clear is what
     * starts a fresh list.
     */
    override fun load(mediaItems: List<MediaItemDto>, nextMediaItemKey: Int) {
        loading = false
        adapter.addItems(mediaItems)
        this.nextMediaItemKey = nextMediaItemKey
    }

    override fun showProgressBar(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onMediaItemClick(mediaItem: MediaItemDto) {
        presenter.setSelectedMediaItem(mediaItem)
        (parentFragment as IVisualCopyParentFragment).goToMediaItem()
    }

    /**
     * Safe to call when nothing is pending, because the handler is null-checked.
     */
    private fun cancelLoadRequestDelayTimer() {
        loadRequestDelayHandler?.removeCallbacks(loadRequestRunnable)
        loadRequestDelayHandler = null
    }

    private fun setUpToolbar() {
        val toolbar = (parentFragment as IVisualCopyParentFragment).getToolbar()
        toolbar.title = getString(R.string.visual_copy_feature_title)
        toolbar.setNavigationOnClickListener {
            (parentFragment as IVisualCopyParentFragment).goBack()
        }
        // Clear the Toolbar menu so no icons are displayed.
        toolbar.menu.clear()
    }

    /**
     * The search bar and the banner/change pair are always shown in opposite states.
     */
    private fun showSearchBar(show: Boolean) {
        bannerTextView.visibility = if (show) View.GONE else View.VISIBLE
        changeTextView.visibility = if (show) View.GONE else View.VISIBLE
        searchBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Sets loading before the request, so any scroll event that arrives before load returns is
     * ignored.
     */
    private fun startLoad(offset: Int = 0, searchText: String? = null) {
        loading = true
        presenter.startListLoad(offset, searchText)
    }

    private fun calculateCellHeight(width: Int): Int {
        // The height is 9/16 of the width; for example, a width of 1080 gives 607.5, which is
        // truncated to 607.
        return (width * 0.5625f).toInt()
    }

    companion object {

        @JvmStatic
        fun newInstance(fragmentTitle: String): MediaListFragment {
            val fragmentBundle = Bundle()
            fragmentBundle.putString("FragmentTitle", fragmentTitle)

            val fragment = MediaListFragment()
            fragment.arguments = fragmentBundle
            return fragment
        }

        @JvmStatic
        fun onSearchBarEditorAction(fragment: MediaListFragment, textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
            // Turn off the keyboard on enter, though do nothing else.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                WindowUtility.hideSoftKeyboard(fragment.activity, fragment.activity?.window)
            }
            return true
        }
    }
}
