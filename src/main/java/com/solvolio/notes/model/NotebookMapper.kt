package com.solvolio.notes.model

import androidx.annotation.ColorInt
import com.lansavio.notesapi.v1.models.NotebookDto
import com.solvolio.commonlogos.R
import com.solvolio.notes.view.NotesScreenType

/**
 * Every notebook gets the same badge color and notebook icon, and search blocking is turned off.
 */
class NotebookMapper {

    fun fromNotebookDtoList(
        notebookDtoList: List<NotebookDto>,
        @ColorInt color: Int
    ): List<NoteCategory> {
        // The output keeps the input order, and an empty input gives an empty list.
        val noteCategories: MutableList<NoteCategory> = ArrayList(notebookDtoList.size)

        for (notebookDto in notebookDtoList) {
            noteCategories.add(fromNotebookDto(notebookDto, color))
        }

        return noteCategories
    }

    fun fromNotebookDto(notebookDto: NotebookDto, @ColorInt color: Int): NoteCategory {
        return NoteCategory(
            id = notebookDto.id,
            title = notebookDto.title,
            number = notebookDto.noteCount,
            icon = R.drawable.ic_menu_notebook,
            badgeColor = color,
            isBlockSearchedNotes = false,
            type = NotesScreenType.NOTES_FOR_NOTEBOOK
        )
    }
}
