/*
 * Builds the grouped search-scope choices (type, single resource, Bibles, collections) from the
 * preferred Bible, the workspace's open resources, the license state and the user's collections.
 * The instance method assembles every group, applies the offline filter only when there is no
 * connectivity, and then removes empty groups. Companion entry points create a new factory per
 * call: one wires the resource selector to a view's dialog, and the other rebuilds the groups with
 * a no-op callback only to find a matching item by label. The companion's filter and workspace
 * manager are shared by all instances.
 */
package com.solvolio.commonlogos.search.whichresources

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.resourcecollections.ResourceCollectionsManager
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.LicenseManager
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.search.SearchFilterItem
import com.solvolio.digitallibrary.search.SearchFilterItemUtility
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.NetworkConnectivityUtility
import com.solvolio.workspace.IWorkspaceManager
import java.util.Locale

class WhichResourcesGroupFactory {

    /**
     * Connectivity is read once per call and decides both how the collections group is built and
     * whether the offline filter runs.
     */
    fun createWhichResourcesGroups(currentSelection: WhichResourcesListItem?, showResourceSelectionDialog: () -> Unit): List<WhichResourcesGroup> {

        val connectedToInternet = NetworkConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())

        // The factbook entry is kept only while the license unlocks that feature. It is found by
        // equality with the factbook constant, so the other entries always pass.
        val typeItems = listOfNotNull(
            WhichResourcesSearchFilterItem(SearchFilterItemUtility.createFromResourceId(
                LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).getPreferredBibleResourceId(),
                getString(R.string.search_your_bible),
                SearchType.BIBLE)
            ),
            WhichResourcesSearchFilterItem(Constants.ALL_RESOURCES_FILTER),
            WhichResourcesSearchFilterItem(SearchFilterItemUtility.createForResourceList(workspaceManager.getOpenResourceIds(), R.string.search_all_open_resources)),
            WhichResourcesSearchFilterItem(Constants.FACTBOOK_FILTER),
        ).filter{ !(it.searchFilterItem == Constants.FACTBOOK_FILTER && !LicenseManager.getInstance().isFactbookFeatureUnlocked())}

        val typeGroup = WhichResourcesGroup(getString(R.string.type), typeItems)

        //Resource option group
        val resourceSelection = isResourceSelection(currentSelection)
        val selectAResource = WhichResourcesSelectorItem(getString(R.string.search_select_resource)) {
            showResourceSelectionDialog.invoke()
        }
        // For example, a current selection that is a resource list naming one resource gives the
        // group the selector followed by that item. Anything else gives the selector alone.
        val resourceSearchFilterItems = if (currentSelection != null && resourceSelection) listOf(selectAResource, currentSelection) else listOf(selectAResource)
        val resourceGroup = WhichResourcesGroup(getString(R.string.search_resource), resourceSearchFilterItems)

        //Bibles group
        val bibleGroup = WhichResourcesGroup(getString(R.string.bibles), listOf(
            WhichResourcesSearchFilterItem(SearchFilterItemUtility.createTopBibles(R.string.top_bibles)),
            WhichResourcesSearchFilterItem(SearchFilterItemUtility.createForResourceList(openBibles(), R.string.search_all_open_bibles, SearchType.BIBLE)),
        ))

        //Collections group
        val collections = if (connectedToInternet) {
            // Collections become BASIC search filters. They are ordered by label lowercased with
            // Locale.ROOT, so the order does not depend on the device language.
            WhichResourcesGroup(getString(R.string.collections),
                ResourceCollectionsManager.getInstance().getUserResourceCollections()
                    .map { SearchFilterItemUtility.createCollectionSearchFilter(it.title, it.name, SearchType.BASIC) }
                    .sortedBy { it.label.lowercase(Locale.ROOT) }
                    .map { WhichResourcesSearchFilterItem(it) }
            )
        } else {
            // Offline, the group starts with no items rather than asking the collections manager.
            WhichResourcesGroup(getString(R.string.collections), emptyList())
        }

        val options: List<WhichResourcesGroup> = listOf(
            typeGroup,
            resourceGroup,
            bibleGroup,
            collections
        )

        val availableOptions = if (!connectedToInternet) {
            whichResourcesGroupFilter.filterOfflineResources(options)
        } else {
            options
        }

        // This runs after the offline filter, so a group emptied by that filter is also removed.
        return whichResourcesGroupFilter.filterNotEmptyGroups(availableOptions)
    }

    /**
     * Looks up the open workspace resources in the catalog, requesting only RESOURCE_FIELDS. It
     * skips ids that return no info and returns the ids of those judged to be Bibles.
     */
    private fun openBibles(): List<String> {
        val openBibles =  LogosServices.getLibraryCatalog()
            .getResourceInfosForResourceIds(workspaceManager.getOpenResourceIds(), RESOURCE_FIELDS)
            .asSequence()
            .filterNotNull()
            .filter { IResourceInfoUtility.isBible(it) }
            .toList()

        return openBibles.map { it.resourceId }
    }

    /**
     * Returns true only for a resource-list filter whose parameter holds exactly one id (non-null,
     * non-empty, with no comma) and whose label is not a built-in label. For example, "a,b" gives
     * false and "a" gives true.
     */
    private fun isResourceSelection(whichResource: WhichResourcesListItem?): Boolean {
        if (whichResource !is WhichResourcesSearchFilterItem) {
            return false
        }

        val searchFilterItem = whichResource.searchFilterItem

        if (!searchFilterItem.isResourceList) {
            return false
        }

        val paramValue = searchFilterItem.paramValue

        if (paramValue == null || paramValue.isEmpty()) {
            return false
        }

        if (paramValue.contains(',')) {
            return false
        }

        // Built-in scopes such as the open-resources list can also hold one id, for example when
        // only one resource is open. Checking the label stops them from appearing as a selected
        // resource.
        if (CUSTOM_RESOURCE_ITEM_NAMES.contains(searchFilterItem.label)) {
            return false
        }

        return true
    }

    companion object {

        private val whichResourcesGroupFilter: WhichResourcesGroupFilter = WhichResourcesGroupFilter()

        private val workspaceManager: IWorkspaceManager = CommonLogosServices.getWorkspaceManager()

        fun createWhichResourcesGroups(currentFilter: SearchFilterItem, whichResourcesView: IWhichResources): List<WhichResourcesGroup> {
            val groupFactory = WhichResourcesGroupFactory()
            return groupFactory.createWhichResourcesGroups(WhichResourcesSearchFilterItem(currentFilter)) {
                whichResourcesView.showResourceSelectionDialog()
            }
        }

        private val RESOURCE_FIELDS = ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.TYPE,
            ResourceField.DOWNLOAD_STATE
        )

        /**
         * These strings are resolved once, when the companion is first initialised.
         */
        private val CUSTOM_RESOURCE_ITEM_NAMES: Set<String> = setOf(
            getString(R.string.search_your_bible),
            getString(R.string.all_resources),
            getString(R.string.search_all_open_resources),
            getString(R.string.top_bibles),
            getString(R.string.search_all_open_bibles)
        )

        /**
         * Rebuilds the groups around the given filter and flattens their items. It returns the
         * first search filter item whose name equals the filter's label, or the default filter if
         * none matches.
         */
        fun getClosestAvailable(searchFilterItem: SearchFilterItem): SearchFilterItem {
            val groups: List<WhichResourcesGroup> = WhichResourcesGroupFactory().createWhichResourcesGroups(
                WhichResourcesSearchFilterItem(searchFilterItem)
            ) {}

            val collect: MutableList<WhichResourcesListItem> = ArrayList()
            for (group in groups) {
                collect.addAll(group.items)
            }

            val filtered = collect.filterIsInstance<WhichResourcesSearchFilterItem>()
            // Matching follows group order, so a type-group item wins over an item with the same
            // name in a later group.
            val model = filtered.firstOrNull { it.name == searchFilterItem.label } ?: return Constants.DEFAULT_RESOURCE_FILTER
            return model.searchFilterItem
        }
    }



}
