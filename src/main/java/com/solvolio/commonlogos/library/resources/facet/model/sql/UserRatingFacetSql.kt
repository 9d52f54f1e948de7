/*
 * Counts records per non-null UserRating, highest rating first, and builds an equality filter for
 * one rating.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.google.common.collect.ImmutableList
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.commonlogos.library.resources.facet.model.sql.WherePrefix.AND
import com.solvolio.digitallibrary.ValueCount

class UserRatingFacetSql : FacetSqlBase(), IFacetSql {

    fun getFacetCounts(facetContext: FacetContext): ImmutableList<ValueCount> {
        val customCode: String = "SELECT UserRating, count(*) FROM Records WHERE UserRating IS NOT NULL " +
                getOtherFilterCriteria(facetContext, AND) + " GROUP BY 1 ORDER BY 1 DESC"

        return runSqlToGetCounts(customCode)
    }

    fun getResourceFilterForTermId(id: String): SqlStatement {
        // The trimmed id is tried as a whole number, then as a finite decimal, and otherwise
        // quoted as text. " 4 " gives 4, "3.5" gives 3.5, "1e3" gives 1000.0, and "NaN" fails the
        // finite check so it becomes 'NaN'.
        val rating = id.trim().toLongOrNull()?.toString()
                ?: id.trim().toDoubleOrNull()?.takeIf { it.isFinite() }?.toString()
                ?: "'" + id.replace("'", "''") + "'"
        return SqlStatement(where = "UserRating = $rating")
    }
}
