package com.solvolio.digitallibrary.search

import com.solvolio.digitallibrary.Milestone
import com.solvolio.digitallibrary.ResourcePosition

/**
 * Maps index offsets to resource positions and milestones.
 */
interface MatchPositionFinder {
    /**
     * Creates a resource position from an offset in the index.
     */
    fun createPositionFromIndexedOffset(indexedOffset: Int): ResourcePosition

    /**
     * Returns null when the position has no milestone.
     */
    fun getMilestone(position: ResourcePosition): Milestone?
}
