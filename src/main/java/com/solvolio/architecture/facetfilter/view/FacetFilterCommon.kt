/*
 * Sets up a filter screen's toolbar with a title, back navigation and a clear-filters menu item,
 * and later enables or disables that item. setupToolbar must run before enableClearAll, because
 * enableClearAll reads the lateinit item and throws if it was never set.
 */
package com.solvolio.architecture.facetfilter.view

import android.content.Context
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.LengthUtility

class FacetFilterCommon(val context: Context) {

    private lateinit var clearFiltersMenuItem: MenuItem

    fun setupToolbar(toolbar: Toolbar, title: String, onBack: () -> Unit, clearAllFilters: () -> Unit) {
        toolbar.title = title
        toolbar.setPadding(
            toolbar.paddingLeft,
            toolbar.paddingTop,
            LengthUtility.scaleDipToPx(17),
            toolbar.paddingBottom
        )
        toolbar.setNavigationOnClickListener {
            onBack()
        }
        val menu = toolbar.menu
        // Clearing the menu first means repeated setup calls do not inflate the menu items twice.
        menu.clear()
        MenuInflater(context).inflate(R.menu.filter_facets_toolbar, menu)
        clearFiltersMenuItem = menu.findItem(R.id.clear_filters)

        toolbar.setOnMenuItemClickListener { menuItem: MenuItem ->
            if (menuItem.itemId == R.id.clear_filters) {
                clearAllFilters()
            }
            // Returns true for every item, so all menu clicks are reported as handled, including
            // ones other than clear_filters.
            true
        }
    }

    fun enableClearAll(enable: Boolean): MenuItem {
        return clearFiltersMenuItem.setEnabled(enable)
    }
}
