/*
 * Splits records into permanent and temporary licenses. A resource is temporary when its ID is in
 * the license manager's expiring list, which is read once when the object is built and only while
 * the license facet is enabled. Every other record is permanent. The counts come from a UNION of
 * both predicates with the other filters appended, and zero counts are dropped.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import android.database.DatabaseUtils
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.LicenseFacetCategory
import com.solvolio.digitallibrary.LicenseManager

class LicenseFacetSql : FacetSqlBase(), IFacetSql {

    companion object {
        private const val PERMANENT = "permanent"
        private const val TEMPORARY = "temporary"
    }

    private val temporaryResourceIds: List<String> = if (LicenseFacetCategory.ENABLED) LicenseManager.getInstance().expiringResourceIds else emptyList()
    /**
     * Each ID is SQL-escaped before joining, so both clauses share one quoted list.
     */
    private val temporaryResourcesJoined = temporaryResourceIds.joinToString(transform ={ DatabaseUtils.sqlEscapeString(it) })
    private val temporaryResourcesClause = "resourceId in ($temporaryResourcesJoined) "
    private val permanentResourcesClause = "resourceId not in ($temporaryResourcesJoined) "

    fun getFacetCounts(facetContext: FacetContext) =
            runSqlToGetCounts("select '$PERMANENT', count(*) from Records where $permanentResourcesClause" +
                    getOtherFilterCriteria(facetContext, WherePrefix.AND) +
                    " UNION select '$TEMPORARY', count(*) from Records where $temporaryResourcesClause " +
                    getOtherFilterCriteria(facetContext, WherePrefix.AND))
                    .filter { it.count > 0 }

    /**
     * Any term other than "permanent" selects the temporary resources.
     */
    fun getResourceFilterForTermId(id: String) = if (id == PERMANENT) {
        SqlStatement(where = permanentResourcesClause)
    } else {
        SqlStatement(where = temporaryResourcesClause)
    }
}
