package com.solvolio.architecture.facetfilter.view

import android.app.Activity
import android.view.View
import com.solvolio.commonlogos.app.TextWatcherAdapter
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.utility.android.DispatcherCaller
import com.solvolio.utility.android.WindowUtility

/**
 * Debounces search-box edits into a single callback and hides the keyboard when the box loses
 * focus.
 */
internal class SearchComponent {

    /**
     * Attach to the search box with the associated [searchBox] and
     * the [onTextChanged] function
     *
     */
    fun attach(activity: Activity, searchBox: ClearableAutoCompleteTextView, onTextChanged: () -> Unit) {
        // A second attach without detach leaves the listeners on the earlier search box, because
        // only the latest box is stored.
        this.searchBox = searchBox
        this.activity = activity
        this.onTextChanged = onTextChanged

        this.searchBox?.addTextChangedListener(textWatcher)
        this.searchBox?.onFocusChangeListener = onFocusChangedListener
    }

    /**
     * This method is used to detach the search box and activity from this component.
     */
    fun detach() {
        // The pending search is cancelled first so the debounced callback cannot fire after the
        // owner has detached.
        cancelPendingSearch()

        // References are cleared so this component holds neither the activity nor the view once
        // detached.
        activity = null
        searchBox?.removeTextChangedListener(textWatcher)
        searchBox?.onFocusChangeListener = null
        searchBox = null
        onTextChanged = null
    }

    private var activity: Activity? = null
    private var onTextChanged: (() -> Unit)? = null

    private var searchBox: ClearableAutoCompleteTextView? = null

    // This lets the text change quickly without the search happening
    // until the text stops changing for 500 milliseconds. That way
    // the search isn't being restarted for every character added.
    private val searchDispatcherCaller = DispatcherCaller(500L) {
        // The safe call makes a timer that fires after detach do nothing.
        onTextChanged?.invoke()
    }

    private fun cancelPendingSearch() {
        searchDispatcherCaller.cancel()
    }

    private val textWatcher = TextWatcherAdapter {
        searchDispatcherCaller.callSoon()
    }

    private val onFocusChangedListener =
        View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus == false) activity?.let { WindowUtility.hideSoftKeyboard(it, it.window) }
        }

    companion object
}
