/*
 * Shared base for the facet SQL builders. It runs count queries against the library catalog from
 * CommonLogosServices and builds clauses for the other active filters, so that one facet's counts
 * respect the rest of the selection.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import android.database.DatabaseUtils
import com.google.common.collect.ImmutableList
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.digitallibrary.LibraryCatalogSqlHelper
import com.solvolio.digitallibrary.ValueCount

open class FacetSqlBase {

    protected val libraryCatalog: LibraryCatalog = CommonLogosServices.getLibraryCatalog()
    private val sqlHelper = LibraryCatalogSqlHelper()

    fun runSqlToGetCounts(sql: String): ImmutableList<ValueCount> {
        return libraryCatalog.getValueCounts(sql)
    }

    /**
     * Ignores the fourth component of the context. The where strings of the hidden filters are
     * joined into one clause first, and then all four clauses are combined under the caller's
     * prefix: WHERE when the query has no where clause yet, and AND otherwise.
     */
    fun getOtherFilterCriteria(facetContext: FacetContext, prefix: WherePrefix): String {
        // Other filters. We need to grab these and add them to the where clause.
        val (_resourceFilter, _type, _audio, _, _hiddenResourceFilters) = facetContext

        val resourceFilterStr = createResourceFilterClause(_resourceFilter)

        val typeClause = sqlHelper.getTypeClause(_type)
        val audioClause = sqlHelper.getAudioClause(_audio)
        val andClauses = _hiddenResourceFilters.map { it.resourceFilter.where }

        val queryClauses = arrayOf(resourceFilterStr, typeClause, audioClause, combineClauses(andClauses))
        return combineClauses(queryClauses, prefix)
    }

    /**
     * An empty filter gives an empty clause. Otherwise the attribute prefix is found and removed,
     * and the rest is escaped into a contains match: attr like '%value%'.
     */
    private fun createResourceFilterClause(filter: String): String {
        if (filter.isEmpty()) return ""
        val searchAttr = sqlHelper.getSearchAttrFromFilter(filter)
        val searchValue = sqlHelper.removeFilterPrefix(filter, searchAttr)
        return " $searchAttr like ${DatabaseUtils.sqlEscapeString("%$searchValue%")} "
    }
}
