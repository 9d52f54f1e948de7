package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.digitallibrary.ValueCount

/**
 * Splits values which are joined with the separator into their parts and adds the counts of the joined values
 * to the counts of each part.
 */
class DenormalisationCorrection {

    /**
     * Example: with counts A=2, "A\tB"=3 the result is A=5, B=3, sorted by count, highest first.
     */
    fun splitJoinedValues(valueCounts : List<ValueCount>, separator : Char = '\t') : List<ValueCount> {
        val (containsSeprator, doesNot) = valueCounts.partition { it.value.contains(separator)}
        val fromStringsMap = doesNot.map {it.value to it.count}.toMap().toMutableMap().withDefault{ 0 }
        containsSeprator.forEach { valueCount ->
            val split = valueCount.value.split(separator)
            split.forEach { fromStringsMap[it] = fromStringsMap.getValue(it) + valueCount.count }
        }
        // Empty parts, such as those from a trailing separator, are dropped.
        return fromStringsMap.filterKeys { it.isNotEmpty() }.map { ValueCount(it.key, it.value)}
                .sortedByDescending {it.count}
    }
}
