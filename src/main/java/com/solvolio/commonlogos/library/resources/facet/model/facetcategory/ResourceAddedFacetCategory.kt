/*
 * Supplies the recently-added facet from four fixed terms (today, 7days, 14days and 30days). Each
 * term is built once in the companion object with a localized label and a resource filter from
 * ResourceAddedFacetSql. getTermCounts runs the count query for a FacetContext and maps each row's
 * value back to one of those shared terms through getFacetTermFromId.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.ResourceAddedFacetSql

/**
 * Facet whose terms filter resources by how recently they were added.
 */
class ResourceAddedFacetCategory : FacetCategory {

    /**
     * Rows keep the order the query returns them in. A row with value 7days and count 3 becomes
     * the ADDED_LAST_7_DAYS term with count 3, and an empty result gives an empty list.
     */
    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> =
        addedFacetSql.getFacetCounts(facetContext).map {
            FacetTermCount(
                facetTerm = getFacetTermFromId(it.value),
                count = it.count
            )
        }

    companion object {
        /**
         * This must stay above the term constants. Companion properties initialize in source
         * order, and each term calls getResourceFilterForTermId on this property while it is
         * itself being initialized. Moving it below would have the terms read it before it is set.
         */
        private val addedFacetSql = ResourceAddedFacetSql()

        /**
         * The label and filter are fetched once, when the companion is initialized, and the same
         * instance is returned on every lookup.
         */
        private val ADDED_TODAY = FacetTerm(
            categoryType = FacetCategoryType.RESOURCES_ADDED,
            id = "today",
            label = getString(R.string.library_facet_resources_today),
            resourceFilter = addedFacetSql.getResourceFilterForTermId("today")
        )

        private val ADDED_LAST_7_DAYS = FacetTerm(
            categoryType = FacetCategoryType.RESOURCES_ADDED,
            id = "7days",
            label = getString(R.string.library_facet_resources_last_7_days),
            resourceFilter = addedFacetSql.getResourceFilterForTermId("7days")
        )

        private val ADDED_LAST_14_DAYS = FacetTerm(
            categoryType = FacetCategoryType.RESOURCES_ADDED,
            id = "14days",
            label = getString(R.string.library_facet_resources_last_14_days),
            resourceFilter = addedFacetSql.getResourceFilterForTermId("14days")
        )

        private val ADDED_LAST_30_DAYS = FacetTerm(
            categoryType = FacetCategoryType.RESOURCES_ADDED,
            id = "30days",
            label = getString(R.string.library_facet_resources_last_30_days),
            resourceFilter = addedFacetSql.getResourceFilterForTermId("30days")
        )
    }

    override val facetCategoryType: FacetCategoryType = FacetCategoryType.RESOURCES_ADDED

    fun getFacetTermFromId(id: String): FacetTerm {
        // Unknown ids fall back to the last 30 days term.
        return when (id) {
            "today" -> ADDED_TODAY
            "7days" -> ADDED_LAST_7_DAYS
            "14days" -> ADDED_LAST_14_DAYS
            "30days" -> ADDED_LAST_30_DAYS
            else -> ADDED_LAST_30_DAYS
        }
    }
}
