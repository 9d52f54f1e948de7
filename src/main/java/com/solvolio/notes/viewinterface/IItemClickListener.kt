/*
 * Callbacks for notebook rows: a tap with its adapter position, a long press, and changes to the
 * current selection count.
 */
package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.NoteCategory

interface IItemClickListener {
    fun onItemClick(adapterPosition: Int, category: NoteCategory)
    fun onItemLongClick(category: NoteCategory)
    fun updateSelectionCount(count: Int)
}
