/*
 * Pairs a note tag with how many notes use it and derives the index letter and sort key for a tag
 * list.
 */
package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NoteTagDto
import java.util.Locale

data class NoteTagCount(
    val noteTagDto: NoteTagDto,
    val tagCount: Int
) {

    /**
     * For example, "apple" gives "A" and "3d" gives "#". An empty tag text makes first() throw.
     */
    fun filterValue(): String {
        return if (noteTagDto.plain.text.first().isLetter()) {
            noteTagDto.plain.text.first().toString().uppercase(Locale.ROOT)
        } else { "#" }
    }

    /**
     * Uppercasing with the root locale makes the sort ignore case regardless of the device
     * language.
     */
    fun sortValue(): String {
        return noteTagDto.plain.text.uppercase(Locale.ROOT)
    }

    override fun toString(): String {
        return "NoteTagCount(noteTagDto=$noteTagDto, tagCount=$tagCount)"
    }

    companion object
}
