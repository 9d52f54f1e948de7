/*
 * Counts records per non-empty UserTags value and builds a substring filter for one tag. The
 * grouped rows go through a DenormalisationCorrection, with ';' passed as separator, before being
 * returned.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.commonlogos.library.resources.facet.model.sql.WherePrefix.AND
import com.solvolio.digitallibrary.ValueCount

class UserTagsFacetSql : FacetSqlBase(), IFacetSql {

    private val denormalisationCorrection = DenormalisationCorrection()

    fun getFacetCounts(facetContext: FacetContext): List<ValueCount> {
        val customCode: String = "SELECT UserTags, count(*) FROM Records WHERE UserTags != '' " +
                getOtherFilterCriteria(facetContext, AND) + " GROUP BY 1"

        val unspecifiedDenormalizedMds = runSqlToGetCounts(customCode)
        return denormalisationCorrection.splitJoinedValues(unspecifiedDenormalizedMds, ';')
    }

    fun getResourceFilterForTermId(id: String): SqlStatement {
        val safeId = id.replace("'", "''")
        // The tag is matched anywhere in the field, and single quotes are doubled so the tag stays
        // inside the string literal.
        return SqlStatement(where = "UserTags LIKE '%$safeId%'")
    }
}
