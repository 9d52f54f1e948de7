/*
 * A single callback for a tapped color, which ColorSelectionView implements and forwards.
 */
package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.NoteColorResource

interface IColorClickListener {
    fun onColorClick(noteColorResource: NoteColorResource)
}
