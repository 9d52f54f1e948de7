/*
 * Holds one note for a notes screen: its contents, style, anchors and kind, plus its last-edit age
 * as a value string and a unit.
 */
package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteKind
import com.lansavio.notesapi.v1.models.NoteStyleDto
import com.solvolio.notes.view.NotesScreenType

data class Note(
    var id: String,
    var noteContents: String?,
    var noteStyle: NoteStyleDto?,
    var noteAnchors: List<NoteAnchorDto>?,
    var noteKind: NoteKind,
    var lastEditValue: String,
    var lastEditUnit: LastEditUnit,
    var notesScreenType: NotesScreenType
)
