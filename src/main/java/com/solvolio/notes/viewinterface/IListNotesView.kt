/*
 * View contract with one call that hands over the notes to show.
 */
package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.Note

interface IListNotesView {
    fun loadNotes(notes: List<Note>)
}
