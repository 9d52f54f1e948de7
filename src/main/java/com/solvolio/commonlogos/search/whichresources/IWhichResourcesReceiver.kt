/*
 * Single callback through which a chosen search filter item is delivered.
 */
package com.solvolio.commonlogos.search.whichresources

import com.solvolio.digitallibrary.search.SearchFilterItem

interface IWhichResourcesReceiver {
    fun setSearchFilterItem(searchFilterItem: SearchFilterItem)
}
