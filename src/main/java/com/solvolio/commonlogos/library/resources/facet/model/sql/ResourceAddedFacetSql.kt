/*
 * Serves the date-added facet with four overlapping buckets: today, 7 days, 14 days and 30 days.
 * Each bucket is an AddedUtc cutoff in seconds since 1970. getFacetCounts runs one count query per
 * bucket, and getResourceFilterForTermId returns the same cutoff clause for a chosen bucket. The
 * cutoffs are computed once, when the instance is built.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.commonlogos.library.resources.facet.model.sql.WherePrefix.AND
import com.solvolio.digitallibrary.ValueCount
import java.util.concurrent.TimeUnit

class ResourceAddedFacetSql : FacetSqlBase(), IFacetSql {

    /**
     * Fields initialise in declaration order, so these four must stay above timeMap, which reads
     * them.
     */
    private val whereAddedToday = "AddedUtc >= ${getTimeSince1970UpToDaysAgo(1)}"
    private val whereAddedLast7Days = "AddedUtc >= ${getTimeSince1970UpToDaysAgo(7)}"
    private val whereAddedLast14Days = "AddedUtc >= ${getTimeSince1970UpToDaysAgo(14)}"
    private val whereAddedLast30Days = "AddedUtc >= ${getTimeSince1970UpToDaysAgo(30)}"

    private val timeMap = mapOf(
            "today" to whereAddedToday,
            "7days" to whereAddedLast7Days,
            "14days" to whereAddedLast14Days,
            "30days" to whereAddedLast30Days
    )


    fun getFacetCounts(facetContext: FacetContext): List<ValueCount> {
        val countsPerFacetTerm = timeMap.map {
            val customCode = "SELECT '${it.key}', count(*) from Records where ${it.value} " +
                    getOtherFilterCriteria(facetContext, AND)
            runSqlToGetCounts(customCode)
        }
        // A record added today is counted in all four buckets, and buckets with a zero count are
        // dropped.
        return countsPerFacetTerm.flatten().filter { it.count > 0 }
    }

    /**
     * Subtracts whole days from now, in seconds. At now = 1,000,000,000 and 7 days (604,800 s) the
     * cutoff is 999,395,200, so "today" means the last 24 hours.
     */
    private fun getTimeSince1970UpToDaysAgo(numberOfDaysAgo: Int): Int {
        val currentTimeSecondsSince1970 = TimeUnit.MILLISECONDS
                .toSeconds(System.currentTimeMillis())
        return (currentTimeSecondsSince1970 - TimeUnit.DAYS
                .toSeconds(numberOfDaysAgo.toLong())).toInt()
    }

    fun getResourceFilterForTermId(id: String): SqlStatement {
        // Any id other than the first three keys falls back to the 30-day filter.
        return when (id) {
            "today" -> SqlStatement(where = whereAddedToday)
            "7days" -> SqlStatement(where = whereAddedLast7Days)
            "14days" -> SqlStatement(where = whereAddedLast14Days)
            else -> SqlStatement(where = whereAddedLast30Days)
        }
    }

    companion object
}
