package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.NoteIconStyle

/**
 * Applies the icon style.
 */
interface INoteStyle {
    fun setUpStyle(noteIconStyle: NoteIconStyle)
}
