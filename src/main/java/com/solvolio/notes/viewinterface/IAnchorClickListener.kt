/*
 * Callbacks for tapping or removing a note anchor, which may be null.
 */
package com.solvolio.notes.viewinterface

import com.lansavio.notesapi.v1.models.NoteAnchorDto

interface IAnchorClickListener {
    fun onItemClick(noteAnchor: NoteAnchorDto?)
    fun onItemRemove(noteAnchor: NoteAnchorDto?)
}
