/*
 * Filters which-resources groups in two ways. One pass drops resource-list filter items whose
 * parameter is empty, then drops groups left with no items. The other pass trims each
 * resource-list filter down to the resource ids the library catalog reports as local, and drops
 * the factbook filter. It first gathers ids from every group so the catalog is queried once, then
 * filterOffline checks each item against that shared set. Groups are rebuilt with copy rather than
 * changed in place.
 */
package com.solvolio.commonlogos.search.whichresources

import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.search.SearchFilterItem

class WhichResourcesGroupFilter {
    /// Drops resource list filters without resources, then groups left without items
    fun filterNotEmptyGroups(groups: List<WhichResourcesGroup>): List<WhichResourcesGroup> {
        // Items are filtered before groups are tested, so a group whose items all drop is emptied
        // first and then removed.
        return groups.map { group ->
            group.copy(items = group.items.filter { isResources(it) })
        }.filter {
            isItems(it)
        }
    }

    fun filterOfflineResources(groups: List<WhichResourcesGroup>): List<WhichResourcesGroup> {
        //Find search filters in current filtered groups
        val listItems: List<WhichResourcesListItem> = groups.flatMap { it.items }
        // Ids come from valid resource-list filters, whose comma-separated parameter "a, b" yields
        // the ids a and b.
        val sourcesFound = listItems
            .filterIsInstance<WhichResourcesSearchFilterItem>()
            .map { it.searchFilterItem }.filter { it.isValid }
            .filter { it.isResourceList }.flatMap { it.paramValue.split(",") }.map { it.trim() }
        //filter source list for local sources
        val sources = LogosServices.getLibraryCatalog()
            .getResourceInfosForResourceIds(
                sourcesFound, ResourceFieldSet(
                    ResourceField.RESOURCE_ID,
                    ResourceField.DOWNLOAD_STATE
                )
            )
            .filter { IResourceInfoUtility.isLocal(it) }
            .map { it.resourceId }
            .toSet()
        // Groups whose items all drop stay in the result as empty groups.
        return groups.map { group ->
            group.copy(items = group.items.mapNotNull { item -> filterOffline(item, sources) } )
        }
    }

    /// Filter for offline source search filter, keeps only local sources and returns null if none are left; factbook items are dropped
    private fun filterOffline(whichResourcesListItem: WhichResourcesListItem, localSources: Set<String>): WhichResourcesListItem? {
        return if (whichResourcesListItem is WhichResourcesSearchFilterItem
            && whichResourcesListItem.searchFilterItem.isResourceList) {
            val filterItem = whichResourcesListItem.searchFilterItem
            //keep only sources that are available locally
            val localOnlySources = filterItem.paramValue
                .split(",")
                .map { it.trim() }
                .filter { localSources.contains(it) }
                .joinToString(",")
                .trim()
            // With paramValue "a, b, c" and only b local, the rebuilt filter holds "b". With none
            // local, null lets mapNotNull remove the item.
            if (localOnlySources.isEmpty()) null
            else WhichResourcesSearchFilterItem(SearchFilterItem(
                filterItem.label,
                filterItem.paramName,
                localOnlySources,
                filterItem.searchType))
        } else if (isFactbook(whichResourcesListItem)) {
            //remove factbook item
            null
        } else {
            whichResourcesListItem
        }
    }

    private fun isResources(whichResourcesListItem: WhichResourcesListItem): Boolean {
        // Non-resource-list filter items and every other row kind are kept; a resource-list filter
        // is kept only when its parameter is non-empty.
        return (whichResourcesListItem is WhichResourcesSearchFilterItem &&
            (!whichResourcesListItem.searchFilterItem.isResourceList ||
            whichResourcesListItem.searchFilterItem.paramValue.isNotEmpty())) ||
            //Any other item is kept
            whichResourcesListItem !is WhichResourcesSearchFilterItem
    }

    private fun isItems(whichResourcesGroup: WhichResourcesGroup): Boolean {
        return whichResourcesGroup.items.isNotEmpty()
    }

    private fun isFactbook(whichResourcesListItem: WhichResourcesListItem): Boolean {
        // Matching relies on SearchFilterItem equality with the constant.
        return (whichResourcesListItem is WhichResourcesSearchFilterItem) && whichResourcesListItem.searchFilterItem == Constants.FACTBOOK_FILTER
    }
}
