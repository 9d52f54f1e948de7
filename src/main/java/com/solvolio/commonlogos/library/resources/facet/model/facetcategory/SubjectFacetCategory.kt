/*
 * Reports subject facet counts, passing the currently applied subject's id so the query can take
 * it into account. Subject ids are strings joined by "--", which getFacetTermFromId splits into a
 * short label and a comma-joined identifier.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.FacetCategoryType.SUBJECT
import com.solvolio.commonlogos.library.resources.facet.model.sql.SubjectFacetSql

class SubjectFacetCategory : FacetCategory {

    override val facetCategoryType: FacetCategoryType
        get() = SUBJECT

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val appliedSubject = facetContext.getApplied(SUBJECT)
        // With no subject applied, an empty string is passed to the query instead of null.
        val appliedSubjectId = appliedSubject?.id ?: ""
        val subjectFacetCounts = subjectFacetSql.getFacetCounts(facetContext, appliedSubjectId)
        return subjectFacetCounts.map { FacetTermCount(getFacetTermFromId(it.value), it.count) }
    }

    fun getFacetTermFromId(id: String): FacetTerm {
        // For example, "History--Europe\tModern" gives the label "Europe Modern" after the tab
        // replacement and the identifier "History, Europe\tModern", while an id without "--" keeps
        // the whole string as its label.
        val label = id.substringAfterLast("--")
        val cleanLabel = label.replace('\t', ' ')
        val identifier = id.replace("--", ", ")
        return FacetTerm(SUBJECT, id, cleanLabel, subjectFacetSql.getResourceFilterForTermId(id), identifier)
    }

    /**
     * Overrides the shared check so this category is shown for every context.
     */
    override fun canShow(facetContext: FacetContext): Boolean {
        return true
    }

    companion object {
        private val subjectFacetSql = SubjectFacetSql()
    }
}
