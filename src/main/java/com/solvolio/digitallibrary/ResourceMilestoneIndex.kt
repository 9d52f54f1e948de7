package com.solvolio.digitallibrary

import androidx.annotation.Keep

import com.solvolio.datatypes.IDataTypeReference

/** API for accessing the milestone index for a resource, which also provides support for headword lookup */
abstract class ResourceMilestoneIndex {
    /**
     * allowFallback lets the implementation return a nearby range when there is no exact match.
     */
    abstract fun getMilestoneTextRange(dataTypeReference: IDataTypeReference, allowFallback: Boolean): ResourceTextRange?

    abstract fun getHeadwordOffsetsMatching(headwordPattern: String, language: String?, limit: Int): List<HeadwordOffset>

    /**
     * Null when the headword is not found for that language.
     */
    abstract fun getTextRangeFromHeadword(headword: String, language: String?): ResourceTextRange?

    @Throws(ResourcePositionLoadException::class)
    abstract fun getMilestonesAtPosition(position: ResourcePosition): List<Milestone>

    /**
     * Gets milestones in the indexed range (defined by offset + length pairs) for the specified data type
     *
     * @param dataTypeName
     * the data type name (see [getDataTypeNames])
     *
     * @param indexedOffset
     * the starting offset in the indexed range
     *
     * @param indexedLength
     * the total length of the indexed range
     *
     * @return a list of milestones
     */
    @Keep
    abstract fun getMilestonesInRange(dataTypeName: String, indexedOffset: Int, indexedLength: Int): List<Milestone>

    /**
     * Kept so callers can still reach it by name after shrinking; the names it returns are what
     * getMilestonesInRange accepts.
     */
    @Keep
    abstract fun getDataTypeNames(): List<String>
}
