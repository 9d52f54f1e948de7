/*
 * Holds the notes worksheet state, which is a screen name and an optional note id. It persists
 * that state under "NotesScreenHistory" and "NotesId" and converts it to and from
 * NotesPanelArguments. Executing serializes the saved parameters to a string and asks the
 * workspace manager to go to the notes worksheet with it.
 */
package com.solvolio.navigation

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.notes.model.NotesPanelArguments
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.utility.ParametersDictionary

class NotesAppCommand() : AppCommand("NotesTNG") {
    override fun loadCore(parameters: ParametersDictionary) {
        // A missing screen falls back to MAIN_CATEGORIES.
        screen = parameters["NotesScreenHistory"] ?: NotesScreenType.MAIN_CATEGORIES.screenName
        noteId = parameters["NotesId"]
    }

    override fun saveCore(parameters: ParametersDictionary) {
        parameters[""] = "NotesTNG"
        parameters["NotesScreenHistory"] = screen
        parameters["NotesId"] = noteId
    }

    override fun executeCore() {
        CommonLogosServices.getWorkspaceManager().goToNotesWorksheet(save().toString())
    }

    /**
     * Always executable, because the screen always has a value.
     */
    override fun canExecuteCore(): Boolean = true

    var screen = NotesScreenType.MAIN_CATEGORIES.screenName

    var noteId: String? = null

    constructor(screen: String, noteId: String?): this() {
        this.screen = screen
        this.noteId = noteId
    }

    constructor(notesPanelArguments: NotesPanelArguments): this(notesPanelArguments.screen, notesPanelArguments.id) {
    }

    fun toNotesPanelArguments(): NotesPanelArguments {
        return NotesPanelArguments(screen, noteId)
    }
}
