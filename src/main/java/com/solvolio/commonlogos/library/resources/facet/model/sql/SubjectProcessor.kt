package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.digitallibrary.ValueCount

/**
 * For arrays that are formatted as arrays of arrays, as in the case of subjects, concatenate the arrays,
 * but only if you're at the right level of your subject list:
 *
 * Example subjects string:
 *
 *  "God--Attributes--Holiness
 *  God--Attributes--Wrath
 *  God--Attributes--Jealousy
 *  God--Attributes--Immutability--Covenant
 *  God--Attributes--Foreknowledge
 *  God--Attributes--Omniscience
 *  God--Biblical teaching
 *  God--Comparative studies
 *  God--Biblical teaching
 *  God--Concept of God
 *  God--Grace"
 *
 *  First level (where parent is empty):
 *
 *  [God]
 *
 *  Second level (where parent is "God"):
 *
 *  [
 *  God--Attributes,
 *  God--Biblical teaching,
 *  God--Comparative studies,
 *  God--Concept of God,
 *  God--Grace
 *  ]
 *
 *  We map to counts:
 *
 *  Second level (where parent is "God"):
 *  {
 *  (God--Attributes, 1234),
 *  (God--Biblical teaching, 319),
 *  (God--Comparative studies, 81),
 *  (God--Concept of God, 71),
 *  (God--Grace, 29)
 *  }
 *
 */

class SubjectProcessor {

    /**
     * The result is sorted by count, highest first. Each row's count is added at most once per
     * child, even when several of its subjects share that child.
     */
    fun getChildSubjectsFromMultiValueTree(valueCounts: List<ValueCount>, parent: String = "",
                                           levelSeparator: String = "--",
                                           subjectSeparator: Char = '\t'): List<ValueCount> {
        // An empty parent gives level 0, so the targets are top-level names; "God" gives 1, so the
        // targets are "God--X".
        val level = getLevel(parent, levelSeparator)

        val targetLevel = level + 1

        // The separator is appended so that parent "God" does not match a sibling such as
        // "Godhead".
        val parentWithSeparator = if (parent.isEmpty()) "" else "$parent$levelSeparator"

        val parentChildToCount = mutableMapOf<String, Int>().withDefault { 0 }
        for (valueCount in valueCounts) {
            val multiSubject = valueCount.value
            val count = valueCount.count
            // Subjects can end in '.', as the SQL match expects, so the dot is removed before
            // levels are compared.
            val subjects = multiSubject.split(subjectSeparator).filter { subject ->
                subject.startsWith(parentWithSeparator)
            }.removeTrailingDot()
            val targetLevelStrings = mutableListOf<String>()
            for (subject in subjects) {
                val levelString = getSubjectAtLevel(subject,targetLevel,levelSeparator)
                if (levelString!=null) {
                    targetLevelStrings.add(levelString)
                }
            }
            // distinct() stops one row from counting twice toward the same child, e.g. two
            // "God--Attributes--..." subjects in a single row.
            targetLevelStrings.distinct().forEach {
                parentChildToCount[it] = parentChildToCount.getValue(it) + count
            }
        }
        val valueCountList = mutableListOf<ValueCount>()
        parentChildToCount.forEach { (key, value) ->
            valueCountList.add(ValueCount(key, value))
        }
        return valueCountList.sortedByDescending { it.count }
    }

    private fun List<String>.removeTrailingDot() = map { if (it.endsWith('.')) it.dropLast(1) else it }

    private fun getLevel(subject: String, separator: String): Int {
        // Empty pieces are dropped so that "" counts as level 0, not 1.
        val levels = subject.split(separator).filter { it.isNotEmpty() }
        return levels.size
    }

    private fun getSubjectAtLevel(subject: String, level: Int, separator: String): String? {
        val fullSubjectLevels = subject.split(separator)
        // Subjects shallower than the target level give null and are skipped.
        if (fullSubjectLevels.size < level) {
            return null
        }
        val levels = mutableListOf<String>()
        fullSubjectLevels.forEachIndexed { index, subjectLevel ->
            if (index < level) {
                levels.add(subjectLevel)
            }
        }
        // Keeps the first level pieces, e.g. "A--B--C" at level 2 gives "A--B".
        return levels.joinToString(prefix = "", separator = separator)
    }
}
