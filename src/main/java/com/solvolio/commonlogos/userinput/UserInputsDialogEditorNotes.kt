/*
 * Opens the notes editor for an input field. In a coroutine it finds the field's offset and gets
 * or creates the matching note. Then, on the main thread, it navigates to the notes screen showing
 * that note.
 */
package com.solvolio.commonlogos.userinput

import android.util.Log
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.ResourceViewTextInputFieldSinai
import com.solvolio.commonlogos.resourcedisplay.IFindInputBoxOffset
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notestool.NotesScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserInputsDialogEditorNotes(val findInputBoxOffset: IFindInputBoxOffset) : CoroutineScopeBase() {
    private val userInputManager = UserInputManagerNotes.instance

    fun showEditorDialog(resourceViewEditText: LogosRichTextView, inputField: ResourceViewTextInputFieldSinai) {
        launch(getDefaultErrorHandler()) {
            Log.d("UserInputsDialogEditorNotes", "updating UserInputs data source for id = " + inputField.inputId)

            // The offset only matters when no note exists yet for this input.
            val inputIndex = findInputBoxOffset.findInputBoxOffset(inputField.inputId)
            val noteId = userInputManager.getOrCreateUserInputNoteId(inputField.resourceId, inputField.resourceVersion, inputField.inputId, inputIndex)

            // Open the note in the notes screen on the main thread
            launch(Dispatchers.Main) {
                // Each step is called with ?., so navigation is skipped if no navigator is
                // returned for the view's context; otherwise the screen is marked
                // excludeFromHistory before go.
                ScreenNavigator.get(resourceViewEditText.context)
                    ?.buildNavigation(NotesScreen(listOf(noteId)))
                    ?.excludeFromHistory()
                    ?.go()
            }
        }
    }

    companion object {
    }
}
