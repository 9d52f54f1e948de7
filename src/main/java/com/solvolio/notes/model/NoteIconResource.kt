/*
 * Holds everything needed to draw one indicator choice: its drawable ids, the resolved color,
 * which glyph variant to use, and whether it is the current pick. Equality and hashing cover all
 * seven properties, including the three mutable ones. Changing color, useLightForeground or
 * currentlySelected therefore changes the hash, so an instance must not be changed while it is
 * stored in a hash-based set or used as a map key.
 */
package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NoteIndicator

class NoteIconResource(
    val noteIndicator: NoteIndicator,
    val backgroundResource: Int,
    val foregroundResourceLight: Int,
    val foregroundResourceDark: Int,
    var color: Int,
    var useLightForeground: Boolean,
    var currentlySelected: Boolean
) {
    /**
     * The check includes currentlySelected, so two otherwise identical icons that differ only in
     * selection are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NoteIconResource) return false

        if (noteIndicator != other.noteIndicator) return false
        if (backgroundResource != other.backgroundResource) return false
        if (foregroundResourceLight != other.foregroundResourceLight) return false
        if (foregroundResourceDark != other.foregroundResourceDark) return false
        if (color != other.color) return false
        if (useLightForeground != other.useLightForeground) return false
        if (currentlySelected != other.currentlySelected) return false

        return true
    }

    /**
     * Folds the fields with the multiplier 31, counting booleans as 1 or 0. It reads exactly the
     * fields that equals compares, so equal objects always hash alike.
     */
    override fun hashCode(): Int {
        var result = noteIndicator.hashCode()
        result = 31 * result + backgroundResource
        result = 31 * result + foregroundResourceLight
        result = 31 * result + foregroundResourceDark
        result = 31 * result + color
        result = 31 * result + if (useLightForeground) 1 else 0
        result = 31 * result + if (currentlySelected) 1 else 0
        return result
    }

    override fun toString(): String {
        return "NoteIconResource(noteIndicator=$noteIndicator, backgroundResource=$backgroundResource, foregroundResourceLight=$foregroundResourceLight, foregroundResourceDark=$foregroundResourceDark, color=$color, useLightForeground=$useLightForeground, currentlySelected=$currentlySelected)"
    }
}
