/*
 * A single callback that receives the NoteIconResource the user tapped.
 */
package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.NoteIconResource

interface IIconClickListener {
    fun onIconClicked(noteiconResource: NoteIconResource)
}
