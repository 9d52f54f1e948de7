/*
 * Counts records per publisher value for the publisher facet and builds the condition that narrows
 * records to one chosen publisher. Rows from the grouped query go through a
 * DenormalisationCorrection before being returned.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.commonlogos.library.resources.facet.model.sql.WherePrefix.AND
import com.solvolio.digitallibrary.ValueCount

class PublisherFacetSql : FacetSqlBase(), IFacetSql {

    private val denormalisationCorrection = DenormalisationCorrection()

    fun getFacetCounts(facetContext: FacetContext): List<ValueCount> {
        val customCode: String = "SELECT Publishers, count(*) FROM Records WHERE Publishers != '' " +
                getOtherFilterCriteria(facetContext, AND) + " GROUP BY 1"

        // Records with an empty Publishers field are already left out by the query, and
        // splitJoinedValues gets no separator argument here, while the user-tags facet passes ';'.
        val unspecifiedDenormalizedMds = runSqlToGetCounts(customCode)
        return denormalisationCorrection.splitJoinedValues(unspecifiedDenormalizedMds)
    }

    fun getResourceFilterForTermId(id: String): SqlStatement {
        // Single quotes are doubled so the id stays inside the SQL string literal; Baker's becomes
        // Baker''s.
        val safeId = id.replace("'", "''")
        return SqlStatement(where = "Publishers LIKE '%" + safeId + "%'")
    }
}
