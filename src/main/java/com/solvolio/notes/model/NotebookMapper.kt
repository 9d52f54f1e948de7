/*
 * Converts notebook DTOs into NoteCategory entries that open the notes-for-notebook screen.
 */
package com.solvolio.notes.model

import androidx.annotation.ColorInt
import com.lansavio.notesapi.v1.models.NotebookDto
import com.solvolio.commonlogos.R
import com.solvolio.notes.view.NotesScreenType

/**
 * Every notebook gets the same icon color and notebook icon, and none starts selected.
 */
class NotebookMapper {

    /**
     * The output keeps the input order, and each entry gets the same color value.
     */
    fun fromNotebookDtoList(
        notebookDtoList: List<NotebookDto>,
        @ColorInt color: Int
    ): List<NoteCategory> {
        val noteCategories: MutableList<NoteCategory> = ArrayList(notebookDtoList.size)

        for (notebookDto in notebookDtoList) {
            noteCategories.add(fromNotebookDto(notebookDto, color))
        }

        return noteCategories
    }

    /**
     * The id, title and note count are copied directly, while the icon and screen type are fixed.
     */
    fun fromNotebookDto(notebookDto: NotebookDto, @ColorInt color: Int): NoteCategory {
        return NoteCategory(
            id = notebookDto.id,
            categoryTitle = notebookDto.title,
            noteCount = notebookDto.noteCount,
            imageResource = R.drawable.ic_menu_notebook,
            imageColor = color,
            selected = false,
            notesScreenType = NotesScreenType.NOTES_FOR_NOTEBOOK
        )
    }
}
