/*
 * Converts the rows of the updated-date facet query into FacetTermCount entries, mapping each
 * returned term id onto one of four shared FacetTerm constants. The constants are built once in
 * the companion object. Each one pairs an id with a label and the filter that the same query
 * object returns for that id. This keeps the term shown with a count and the filter applied when
 * it is picked tied to the same id.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.FacetCategoryType.RESOURCES_UPDATED
import com.solvolio.commonlogos.library.resources.facet.model.sql.ResourceUpdatedFacetSql

class ResourceUpdatedFacetCategory : FacetCategory {

    override val facetCategoryType: FacetCategoryType
        get() = RESOURCES_UPDATED

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val updatedFacetCounts = updatedFacetSql.getFacetCounts(facetContext)
        // Each row's value is treated as a term id, and its count is carried over unchanged.
        return updatedFacetCounts.map { updatesFacetCount -> FacetTermCount(getFacetTermFromId(updatesFacetCount.value), updatesFacetCount.count) }
    }

    fun getFacetTermFromId(id: String): FacetTerm {
        // Any id other than "today", "7days" or "14days" falls to the last-30-days term, including
        // "30days" itself and any unexpected value, so this never throws.
        return when (id) {
            "14days" -> UPDATED_LAST_14_DAYS
            "today" -> UPDATED_TODAY
            "7days" -> UPDATED_LAST_7_DAYS
            else -> UPDATED_LAST_30_DAYS
        }
    }

    companion object {
        /**
         * Must stay declared above the term constants, because companion properties initialize top
         * to bottom and those constants call this object while being built.
         */
        private val updatedFacetSql = ResourceUpdatedFacetSql()

        private val UPDATED_TODAY = FacetTerm(RESOURCES_UPDATED, "today", getString(R.string.library_facet_resources_today), updatedFacetSql.getResourceFilterForTermId("today"))
        private val UPDATED_LAST_7_DAYS = FacetTerm(RESOURCES_UPDATED, "7days", getString(R.string.library_facet_resources_last_7_days), updatedFacetSql.getResourceFilterForTermId("7days"))
        private val UPDATED_LAST_14_DAYS = FacetTerm(RESOURCES_UPDATED, "14days", getString(R.string.library_facet_resources_last_14_days), updatedFacetSql.getResourceFilterForTermId("14days"))
        private val UPDATED_LAST_30_DAYS = FacetTerm(RESOURCES_UPDATED, "30days", getString(R.string.library_facet_resources_last_30_days), updatedFacetSql.getResourceFilterForTermId("30days"))
    }
}
