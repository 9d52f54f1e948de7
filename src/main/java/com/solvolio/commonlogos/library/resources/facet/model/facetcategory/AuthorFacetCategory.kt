/*
 * Builds author facet terms from the counts AuthorFacetSql returns, mapping each value/count pair
 * through getFacetTermFromId with a filter built for that author.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.AuthorFacetSql

class AuthorFacetCategory : FacetCategory {

    companion object {

        private val authorFacetSql = AuthorFacetSql()

    }

    override val facetCategoryType = FacetCategoryType.AUTHOR

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val facetCounts = authorFacetSql.getFacetCounts(facetContext)
        return facetCounts.map {
            FacetTermCount(getFacetTermFromId(it.value), it.count)
        }
    }

    /**
     * The author id is passed as both the term id and its display label, so the label is the raw
     * string from the count query with no localization.
     */
    fun getFacetTermFromId(id: String): FacetTerm {
        return FacetTerm(
            FacetCategoryType.AUTHOR,
            id,
            id,
            authorFacetSql.getResourceFilterForTermId(id)
        )
    }

}
