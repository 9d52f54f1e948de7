/*
 * Contract for passing typed input to an action with a work state.
 */
package com.solvolio.commonlogos.reading.actionbar.input

import com.solvolio.utility.WorkState

interface IInputHandler {
    fun handleUserInput(
        inputText: String,
        action: (String, WorkState) -> Unit,
    )
}
