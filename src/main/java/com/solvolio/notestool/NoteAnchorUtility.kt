package com.solvolio.notestool

import com.lansavio.notesapi.v1.models.NoteAnchorDto

object NoteAnchorUtility {
    /**
     * Verifies that a list of anchors is empty or contains one or more anchors that can be saved locally.
     *
     * @param anchors The anchors to check
     * @return Whether the list contains supported anchors
     */
    fun containsSupported(anchors: List<NoteAnchorDto>?): Boolean {
        // A null or empty list counts as supported; a non-empty list needs at least one anchor
        // surviving the filter, so a list of only workflow anchors returns false.
        return anchors.isNullOrEmpty() || !filterOutUnsupportedAnchors(anchors).isNullOrEmpty()
    }

    /**
     * Filters out unsupported anchors (i.e. workflow, wikipedia and extra anchors)
     *
     * @param anchors List of anchors to filter
     * @return Filtered anchors
     */
    fun filterOutUnsupportedAnchors(anchors: List<NoteAnchorDto>?): List<NoteAnchorDto>? {
        // Returns null for null input, not an empty list.
        return anchors?.filter { it.workflow == null && it.wikipedia == null && it.extra == null }
    }
}
