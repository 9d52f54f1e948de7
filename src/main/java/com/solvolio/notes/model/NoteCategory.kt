/*
 * Describes one category row in a notes list, with its icon, count, selection state and optional
 * trailing divider.
 */
package com.solvolio.notes.model

import com.solvolio.notes.view.NotesScreenType

data class NoteCategory(
    var id: String?,
    var categoryTitle: String,
    var noteCount: Int?,
    var imageResource: Int,
    var imageColor: Int,
    var selected: Boolean,
    var notesScreenType: NotesScreenType?,
    val showDividerAfter: Boolean = false
)
