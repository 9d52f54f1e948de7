/*
 * Counts records per non-empty Series, highest count first, and builds the exact-match filter for
 * one series, doubling single quotes so the id stays inside the string literal.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.google.common.collect.ImmutableList
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.commonlogos.library.resources.facet.model.sql.WherePrefix.AND
import com.solvolio.digitallibrary.ValueCount

class SeriesFacetSql : FacetSqlBase(), IFacetSql {

    fun getFacetCounts(facetContext: FacetContext): ImmutableList<ValueCount> {
        // Empty series are left out, so the facet never shows a blank term; the other filters are
        // joined with AND.
        val customCode: String = "SELECT Series, count(*) FROM Records WHERE Series != '' " +
                getOtherFilterCriteria(facetContext, AND) + " GROUP BY 1 ORDER BY 2 DESC"

        return runSqlToGetCounts(customCode)
    }

    fun getResourceFilterForTermId(id: String): SqlStatement {
        val safeId = id.replace("'", "''")
        return SqlStatement(where = "Series = '$safeId'")
    }
}
