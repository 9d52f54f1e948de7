/*
 * Carries the notes panel's screen name and an optional id as reading-panel arguments.
 */
package com.solvolio.notes.model

import com.solvolio.commonlogos.reading.ReadingPanelArguments

data class NotesPanelArguments(
    val screen: String,
    val id: String?
) : ReadingPanelArguments() {

    /**
     * Prints only the two constructor fields.
     */
    override fun toString(): String {
        return "NotesPanelArguments(" +
            "screen=$screen, " +
            "id=$id)"
    }
}
