/*
 * Wraps a SearchFilterItem as a list row named by its label.
 */
package com.solvolio.commonlogos.search.whichresources

import com.solvolio.digitallibrary.search.SearchFilterItem

class WhichResourcesSearchFilterItem(val searchFilterItem: SearchFilterItem) :
    WhichResourcesListItem(searchFilterItem.label) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any row kind with the same name compares equal, even when the filter parameters differ;
        // hashCode matches by using only the name.
        if (other !is WhichResourcesListItem) return false

        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return "WhichResourcesSearchFilterItem(searchFilterItem=$searchFilterItem)"
    }


}
