package com.solvolio.commonlogos.reading.actionbar.input

import com.solvolio.utility.WorkState

/**
 * Input handler that executes the provided action for all non-blank input, no matter how often it changes.
 */
class SimpleInputHandler : IInputHandler {
    override fun handleUserInput(inputText: String, action: (String, WorkState) -> Unit) {
        // Blank input is dropped and every other change runs at once, with no cancellation.
        if (inputText.isNotBlank()) {
            action(inputText, WorkState.NONE)
        }
    }
}
