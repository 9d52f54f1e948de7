/*
 * Declares a lookup of already cached note infos overlapping a text range, optionally limited to
 * highlights.
 */
package com.solvolio.digitallibrary.visualmarkup.notes

import com.solvolio.digitallibrary.ResourceTextRange
import com.solvolio.documents.contracts.notes.NoteInfo

interface INotesVisualFilter {

    fun findCachedIntersectingNoteInfos(range: ResourceTextRange, highlightsOnly: Boolean): List<NoteInfo>
}
