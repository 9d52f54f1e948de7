/*
 * View contract for the highlight style modal: apply a style, expand an item by index, or dismiss.
 */
package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.NoteIconStyle

interface IHighlightStyle {
    fun setUpStyle(noteIconStyle: NoteIconStyle)
    fun expandItem(index: Int)
    fun dismissModal()
}
