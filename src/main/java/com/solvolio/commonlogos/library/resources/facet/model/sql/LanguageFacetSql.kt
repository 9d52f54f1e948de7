/*
 * Counts records per language and skips empty Languages fields. Tab-joined language lists are
 * split, so each language gets the counts of every combination that contains it. The term filter
 * is a contains match on Languages.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import android.database.DatabaseUtils
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement

class LanguageFacetSql : FacetSqlBase(), IFacetSql {

    private val denormalisationCorrection = DenormalisationCorrection()

    fun getFacetCounts(facetContext: FacetContext) = denormalisationCorrection.splitJoinedValues(
            runSqlToGetCounts("SELECT Languages, count(*) FROM Records " +
            "WHERE Languages != '' " +
            getOtherFilterCriteria(facetContext, WherePrefix.AND) +
            " GROUP BY 1 "))


    fun getResourceFilterForTermId(id: String) = SqlStatement(where = "Languages LIKE " + DatabaseUtils.sqlEscapeString("%$id%"))

}
