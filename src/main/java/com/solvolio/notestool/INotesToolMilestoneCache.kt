/*
 * Contract for storing milestones found for an indexed span of a resource version.
 */
package com.solvolio.notestool

import com.solvolio.digitallibrary.Milestone

interface INotesToolMilestoneCache {
    fun cache(resourceId: String, resourceVersion: String, indexedOffset: Int, indexedLength: Int, milestones: List<Milestone>)
}
