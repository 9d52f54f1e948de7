/*
 * Shared contract for a facet category: implementers supply a type and term counts, while the
 * defaults decide visibility and wrap the counts with the category type.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount

interface FacetCategory {

    val facetCategoryType: FacetCategoryType

    /**
     * A category is hidden once its own type is among the applied ones, so an applied facet is not
     * offered again.
     */
    fun canShow(facetContext: FacetContext): Boolean {
        return !facetContext.appliedFacetCategoryTypes.contains(facetCategoryType)
    }

    fun getFacetCategoryTerms(facetContext: FacetContext): FacetCategoryTerms {
        val termCounts = getTermCounts(facetContext)
        return FacetCategoryTerms(
            categoryType = facetCategoryType,
            terms = termCounts
        )
    }

    fun getTermCounts(facetContext: FacetContext): List<FacetTermCount>

}
