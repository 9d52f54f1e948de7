/*
 * Adapts a note tag to the chip interface, defaulting the chip label to the tag title and the
 * count to tagCount's text.
 */
package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NoteTagDto
import com.solvolio.architecture.facetfilter.viewinterface.IChipTerm

data class ChipNoteTag(
    val noteTag: NoteTagDto,
    val tagTitle: String,
    val tagCount: Int? = null,
    override val chipLabel: String = tagTitle,
    override val chipCount: String = tagCount.toString()
): IChipTerm
