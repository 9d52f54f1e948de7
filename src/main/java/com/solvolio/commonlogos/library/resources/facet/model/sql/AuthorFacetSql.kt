/*
 * Counts records per author and builds a filter for one author. Authors fields holding
 * tab-separated names are split afterwards, so "A\tB"=2 plus "A"=3 gives A=5 and B=2.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import android.database.DatabaseUtils
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement

class AuthorFacetSql : FacetSqlBase(), IFacetSql {

    private val denormalisationCorrection = DenormalisationCorrection()

    fun getFacetCounts(facetContext: FacetContext) = denormalisationCorrection.splitJoinedValues(
            runSqlToGetCounts("SELECT Authors, count(*) FROM Records " +
                    getOtherFilterCriteria(facetContext, WherePrefix.WHERE) +
                    " GROUP BY 1"))

    /**
     * This is a substring test, so an ID contained in a longer author name also matches that
     * record.
     */
    fun getResourceFilterForTermId(id: String) = SqlStatement(where = "Authors like " + DatabaseUtils.sqlEscapeString("%$id%"))

}
