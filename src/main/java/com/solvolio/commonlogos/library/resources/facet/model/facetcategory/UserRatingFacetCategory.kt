/*
 * Reports user-rating facet counts, treating each returned id as a star count and labelling the
 * term with a pluralized "stars" string from app resources. The filter is still built from the raw
 * id string.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.FacetCategoryType.USER_RATING
import com.solvolio.commonlogos.library.resources.facet.model.sql.UserRatingFacetSql
import com.solvolio.utility.android.ApplicationUtility

class UserRatingFacetCategory : FacetCategory {

    override val facetCategoryType: FacetCategoryType
        get() = USER_RATING

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val userRatingFacetCounts = userRatingFacetSql.getFacetCounts(facetContext)
        return userRatingFacetCounts.map { FacetTermCount(getFacetTermFromId(it.value), it.count) }
    }

    fun getFacetTermFromId(id: String): FacetTerm {
        // A non-numeric id becomes 0, so the label uses the zero-quantity plural form while the
        // filter keeps the original id.
        val numStars = id.toIntOrNull() ?: 0
        // numStars both selects the plural form and is formatted into the string, so id "4" yields
        // the plural text for 4 with 4 inserted.
        val defaultLabel = ApplicationUtility.getApplicationContext().resources.getQuantityString(R.plurals.facets_stars, numStars, numStars)
        return FacetTerm(USER_RATING, id, defaultLabel, userRatingFacetSql.getResourceFilterForTermId(id))
    }

    companion object {
        private val userRatingFacetSql = UserRatingFacetSql()
    }
}
