/*
 * Records one match as a start and end offset plus the index of the pattern that matched. It can
 * carry a resource position and milestone, which are set after construction. Equality, hashing and
 * destructuring use only start, end and patternIndex, so two matches with different milestones
 * compare as equal.
 */
package com.solvolio.digitallibrary.search

import com.solvolio.digitallibrary.Milestone
import com.solvolio.digitallibrary.ResourcePosition

class Match (
    val start: Int,
    val end: Int,
    val patternIndex: Int
) : IMatchGrouping
{
    var resourcePosition: ResourcePosition? = null
    var milestone: Milestone? = null

    // Falls back to "Unknown" when no milestone or reference has been set.
    override fun getVerse(): String {
        return milestone?.reference?.saveToString() ?: "Unknown"
    }

    override fun patternMatched() : Int = patternIndex

    // Allows destructuring, as in val (start, end) = match.
    operator fun component1(): Int = start

    operator fun component2(): Int = end

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if(other !is Match)
            return false

        if (start != other.start)
            return false
        if (end != other.end)
            return false
        if (patternIndex != other.patternIndex)
            return false

        return true
    }

    // Combines the same three fields that equals compares, using the usual 31-multiplier hash.
    override fun hashCode(): Int {
        var result = start.hashCode()
        result = 31 * result + end.hashCode()
        result = 31 * result + patternIndex.hashCode()
        return result
    }

    override fun toString(): String {
        return "Match(start=$start, end=$end, patternIndex=$patternIndex)"
    }
}
