/*
 * Reports series facet counts by wrapping each series id from the query in a FacetTerm whose label
 * is the id itself. A single companion query object, shared by every instance, supplies both the
 * counts and the per-id filters.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.FacetCategoryType.SERIES
import com.solvolio.commonlogos.library.resources.facet.model.sql.SeriesFacetSql

class SeriesFacetCategory : FacetCategory {

    override val facetCategoryType: FacetCategoryType
        get() = SERIES

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val seriesFacetCounts = seriesFacetSql.getFacetCounts(facetContext)
        return seriesFacetCounts.map { FacetTermCount(getFacetTermFromId(it.value), it.count) }
    }

    fun getFacetTermFromId(id: String): FacetTerm {
        // Builds a fresh term on each call, with the id doubling as the display label, so series
        // names appear exactly as the query returns them.
        return FacetTerm(SERIES, id, id, seriesFacetSql.getResourceFilterForTermId(id))
    }

    companion object {
        private val seriesFacetSql = SeriesFacetSql()
    }
}
