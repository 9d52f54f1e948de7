/*
 * Finds which reading in a reading plan session matches where the user last stopped. It opens the
 * plan's first resource and reads that resource's saved last position from the resource
 * presenter's preferences. It then gets the session's readings and returns the index of the
 * reading whose text range contains that position. If no reading's range contains it, the result
 * is 0.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.digitallibrary.JavaOpenResourceHelper
import com.solvolio.digitallibrary.LogosResourceTextRange
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.ResourcePosition
import com.solvolio.documents.contracts.readingplan.ReadingInfo

object NextReadingCalculator {

    val readingPlanManager: ReadingPlanManager = CommonLogosServices.getReadingPlanManager()
    val resourceHelper: JavaOpenResourceHelper = CommonLogosServices.getOpenResourceHelper()

    fun calculateNextReadingIndex(readingPlanId: String, sessionIndex: Int): Int? {

        // The null at the end is reached only when the plan yields no resource. Inside this block,
        // a missing saved position, session or readings list also gives null.
        firstResource(readingPlanId)?.let { resource ->

            // Step 1: Get last read position
            val lastReadingPosition = ReadingPlanResourcePresenter.preferencesManager.getLastPosition(resource) ?: return null

            // Step 2: Get Readings from session
            val readings =
                getSession(readingPlanId, sessionIndex)
                    ?.readings
                    ?: return null

            // Step 3: find reading index by using text range
            return findCurrentReading(readings, resource, lastReadingPosition)

        }

        return null
    }

    /**
     * Holds the lock for the resource id until the block ends. A reading matches when it is in the
     * same resource and its range covers the position's offset, with both ends included: offset
     * 100 and length 50 match positions 100 to 150 but not 151. Ranges that don't load as
     * LogosResourceTextRange never match.
     */
    private fun findCurrentReading(
        readings: List<ReadingInfo>,
        resource: Resource,
        lastReadingPosition: ResourcePosition
    ): Int? = SinaiLock.lock(resource.resourceId).use {
        return readings
            .withIndex()
            .firstOrNull { (_, reading) -> reading.resourceId == resource.resourceId
                    && (resource.loadTextRangeFromString(reading.textRange) as? LogosResourceTextRange)
                ?.let { range ->
                    range.indexedOffset + range.indexedLength >= lastReadingPosition.indexedOffset &&
                            range.indexedOffset <= lastReadingPosition.indexedOffset
                } ?: false }
            ?.index
            ?: if (readings.isNotEmpty()) 0 else null
    }

    /**
     * Every listed resource id is opened before the first one is taken, and an empty id list gives
     * null.
     */
    private fun firstResource(readingPlanId: String) =
        readingPlanManager
            .getResourceIdsForReadingPlan(readingPlanId)
            .toList()
            .map { resourceId -> resourceHelper.openResource(resourceId) }
            .firstOrNull()

    /**
     * Null when the plan has no sessions or the index is out of range, including a negative index.
     */
    private fun getSession(
        readingPlanId: String,
        sessionIndex: Int
    ) = readingPlanManager
        .getSessions(readingPlanId)
        ?.getOrNull(sessionIndex)

}
