/*
 * Submitting search text jumps to its first suggestion and consumes the event; typing is left to
 * default handling.
 */
package com.solvolio.commonlogos.reports

import androidx.appcompat.widget.SearchView

internal class ReportsQueryTextListener(private val fragment: ReportsFragment) : SearchView.OnQueryTextListener {

    override fun onQueryTextSubmit(query: String) = true.also { fragment.navigateToFirstSuggestion(query)  }

    override fun onQueryTextChange(newText: String) = false
}
