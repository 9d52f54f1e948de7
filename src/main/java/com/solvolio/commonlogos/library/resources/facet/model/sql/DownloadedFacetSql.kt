/*
 * Splits records into downloaded and not downloaded. The count query groups on the IN test, which
 * SQLite returns as 1 or 0, and term "1" maps back to the local states.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.google.common.collect.ImmutableList
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.ValueCount

class DownloadedFacetSql: FacetSqlBase(), IFacetSql  {
    fun getFacetCounts(facetContext: FacetContext): ImmutableList<ValueCount>
            = runSqlToGetCounts("SELECT DownloadState IN ($LOCAL_LIST), count(*) FROM Records " +
            getOtherFilterCriteria(facetContext, WherePrefix.WHERE) + " GROUP BY 1 ORDER BY 2 DESC")

    fun getResourceFilterForTermId(id: String) = if (id == "1") {
        SqlStatement(where = "DownloadState IN ($LOCAL_LIST)")
    } else {
        // Any term other than "1" selects the records whose DownloadState is exactly REMOTE.
        SqlStatement(where = "DownloadState = 'REMOTE'")
    }

    companion object {
        /**
         * The quoted, comma-separated names of the local download states, built once for the
         * class.
         */
        private val LOCAL_LIST = DownloadState.getLocalSet().joinToString(separator = ", ", transform = { "'" + it.name + "'" })

    }
}
