/*
 * Links a note color to an Android color resource and selection flag.
 */
package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NoteColor

data class NoteColorResource(
    val noteColor: NoteColor,
    val colorResource: Int,
    var currentlySelected: Boolean
)
