/*
 * Holds shared search filter items: all resources and factbook, each built from a string resource
 * label with empty strings and BASIC search type; the all-resources filter is the default.
 */
package com.solvolio.commonlogos.search.whichresources

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.digitallibrary.search.SearchFilterItem
import com.solvolio.digitallibrary.search.SearchType

object Constants {
    val ALL_RESOURCES_FILTER = SearchFilterItem(getString(R.string.all_resource_text), "", "", SearchType.BASIC)
    val FACTBOOK_FILTER = SearchFilterItem(getString(R.string.tools_factbook), "", "", SearchType.BASIC)

    val DEFAULT_RESOURCE_FILTER = ALL_RESOURCES_FILTER
}
