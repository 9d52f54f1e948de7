/*
 * Counts records per Type, highest count first, within the other facets' filters, and builds an
 * exact-match filter for one type.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.google.common.collect.ImmutableList
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.commonlogos.library.resources.facet.model.sql.WherePrefix.WHERE
import com.solvolio.digitallibrary.ValueCount

class ResourceTypeFacetSql : FacetSqlBase(), IFacetSql {

    fun getFacetCounts(facetContext: FacetContext): ImmutableList<ValueCount> {
        // The WHERE prefix is used because this query has no WHERE clause of its own to append to.
        return runSqlToGetCounts("SELECT Type, count(*) FROM Records ${getOtherFilterCriteria(facetContext, WHERE)} GROUP BY 1 ORDER BY 2 DESC")
    }

    fun getResourceFilterForTermId(id: String): SqlStatement {
        val safeId = id.replace("'", "''")
        return SqlStatement(where = "Type = '$safeId'")
    }
}
