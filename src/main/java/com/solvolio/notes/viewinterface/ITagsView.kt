/*
 * View contract for the tag editor. It shows the full tag list with counts and chips for applied
 * tags, adds one chip, and adds or removes single rows in the expandable list.
 */
package com.solvolio.notes.viewinterface

import com.lansavio.notesapi.v1.models.NoteTagDto
import com.solvolio.notes.model.ChipNoteTag
import com.solvolio.notes.model.NoteTagCount

interface ITagsView {
    fun setUpTagsList(noteTagsList: List<NoteTagCount>)
    fun setUpAppliedTags(noteTagsList: List<ChipNoteTag>)
    fun addAppliedTag(chipNoteTag: ChipNoteTag)
    fun allTagsList(noteTagsList: List<NoteTagCount>)
    fun addExpandableItemView(noteTag: NoteTagDto)
    fun removeExpandableItemView(noteTag: NoteTagCount)
}
