/*
 * Reports user-tag facet counts by wrapping each tag id from the query in a FacetTerm labelled
 * with the id itself. The shared companion query object provides both the counts and the per-tag
 * filters.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.FacetCategoryType.USER_TAGS
import com.solvolio.commonlogos.library.resources.facet.model.sql.UserTagsFacetSql

class UserTagsFacetCategory : FacetCategory {

    override val facetCategoryType: FacetCategoryType
        get() = USER_TAGS

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val userTagsFacetCounts = userTagsFacetSql.getFacetCounts(facetContext)
        return userTagsFacetCounts.map { FacetTermCount(getFacetTermFromId(it.value), it.count) }
    }

    fun getFacetTermFromId(id: String): FacetTerm {
        // The tag text serves as both id and label, so tags are displayed exactly as stored.
        return FacetTerm(USER_TAGS, id, id, userTagsFacetSql.getResourceFilterForTermId(id))
    }

    companion object {
        private val userTagsFacetSql = UserTagsFacetSql()
    }
}
