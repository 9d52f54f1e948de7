/*
 * Builds publisher facet terms from PublisherFacetSql counts, mapping each value/count pair
 * through getFacetTermFromId; the SQL helper lives in the companion object and is shared by all
 * instances.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.PublisherFacetSql

class PublisherFacetCategory : FacetCategory {

    companion object {

        private val publisherFacetSql = PublisherFacetSql()

    }

    override val facetCategoryType = FacetCategoryType.PUBLISHER

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val facetCounts = publisherFacetSql.getFacetCounts(facetContext)
        return facetCounts.map {
            FacetTermCount(getFacetTermFromId(it.value), it.count)
        }
    }

    /**
     * The publisher id serves as both term id and label, so the shown name is the raw value from
     * the count query.
     */
    fun getFacetTermFromId(id: String): FacetTerm {
        return FacetTerm(
            FacetCategoryType.PUBLISHER,
            id,
            id,
            publisherFacetSql.getResourceFilterForTermId(id)
        )
    }

}
