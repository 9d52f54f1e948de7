/*
 * Holds the values that pick a reading plan screen: the screen name, the plan id and title, and
 * the session and reading indexes. equals and hashCode use all five constructor values, so two
 * instances with the same values count as the same.
 */
package com.solvolio.commonlogos.readingplan.view

import com.solvolio.commonlogos.reading.ReadingPanelArguments

class ReadingPlanFeatureArguments(
        val screen: String,
        val readingPlanId: String?,
        val readingPlanTitle: String?,
        val sessionIndex: Int,
        val readingIndex: Int): ReadingPanelArguments() {
    /**
     * Construction fails with IllegalArgumentException unless screen exactly matches the name of a
     * ReadingPlanScreenType constant.
     */
    val screenType = ReadingPlanScreenType.valueOf(screen)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReadingPlanFeatureArguments) return false

        // screenType is not compared on its own because it is derived from screen.
        if (screen != other.screen) return false
        if (readingPlanId != other.readingPlanId) return false
        if (readingPlanTitle != other.readingPlanTitle) return false
        if (sessionIndex != other.sessionIndex) return false
        if (readingIndex != other.readingIndex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = screen.hashCode()
        // A null id or title adds 0, and each step multiplies by 31, over the same fields that
        // equals compares.
        result = 31 * result + (readingPlanId?.hashCode() ?: 0)
        result = 31 * result + (readingPlanTitle?.hashCode() ?: 0)
        result = 31 * result + sessionIndex
        result = 31 * result + readingIndex
        return result
    }

    override fun toString(): String {
        return "ReadingPlanFeatureArguments(screen=$screen, readingPlanId=$readingPlanId, readingPlanTitle=$readingPlanTitle, sessionIndex=$sessionIndex, readingIndex=$readingIndex)"
    }
}
