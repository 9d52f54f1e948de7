/*
 * Builds SearchFilterItem values that pair a display label with a query parameter name,
 * "collection" or "resources", and the value that OnlineSearchService appends to search requests.
 * Labels come from string resources through an application context read once when the object is
 * first used, or from the library catalog's abbreviated title for a resource.
 */
package com.solvolio.digitallibrary.search

import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.utility.android.ApplicationUtility

object SearchFilterItemUtility {

    private val context = ApplicationUtility.getApplicationContext()

    fun createTopBibles(topBiblesId: Int): SearchFilterItem {
        return SearchFilterItem(getString(topBiblesId), "collection", "TopBibles", SearchType.BIBLE)
    }

    fun createFromResourceId(resourceId: String): SearchFilterItem {
        // A Bible resource gets SearchType.BIBLE; when the catalog returns null, the id itself
        // becomes the label and the type is BASIC.
        val filterItem = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)?.let {
            val type = if(IResourceInfoUtility.isBible(it)) SearchType.BIBLE else SearchType.BASIC
            createFromResourceId(resourceId, IResourceInfoUtility.getBestAbbreviatedTitle(it), type)
        }

        return filterItem ?: createFromResourceId(resourceId, resourceId, SearchType.BASIC)
    }

    fun createFromResourceId(resourceId: String, resourceName: String, searchType: SearchType): SearchFilterItem {
        return SearchFilterItem(resourceName, "resources", resourceId, searchType)
    }

    fun createForResourceList(resourceIds: List<String>, label: Int, searchType: SearchType = SearchType.BASIC): SearchFilterItem {
        // Only the first 90 ids are joined with commas; for example, 120 ids give a value with 90
        // ids and 89 commas.
        return SearchFilterItem(getString(label), "resources", resourceIds.take(90).joinToString(","), searchType)
    }

    fun createCollectionSearchFilter(title: String, name: String, searchType: SearchType): SearchFilterItem {
        return SearchFilterItem(title, "collection", name, searchType, true)
    }

    private fun getString(stringId: Int): String {
        return context.getString(stringId)
    }

    /**
     * Field set passed to the catalog lookup in createFromResourceId.
     */
    private val RESOURCE_FIELDS = ResourceFieldSet(ResourceField.ABBREVIATED_TITLE, ResourceField.CUSTOM_ABBREVIATED_TITLE, ResourceField.TYPE)
}
