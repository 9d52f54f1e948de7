/*
 * Debounces text input: each call cancels the pending timer and the previous work state, then
 * schedules the action on a new timer thread one second later with a fresh work state, so only the
 * last input in a burst runs.
 */
package com.solvolio.commonlogos.reading.actionbar.input

import com.solvolio.utility.WorkState
import com.solvolio.utility.android.StandardWorkState
import java.util.Timer
import java.util.TimerTask

/**
 * Input handler that debounces input
 */
class DebouncedInputHandler : IInputHandler {
    private var delayTimer: Timer? = null
    private var workState: WorkState? = null
    override fun handleUserInput(
        inputText: String,
        action: (String, WorkState) -> Unit,
    ) {
        delayTimer?.cancel()
        // Cancelling the old state hands it, cancelled, to any earlier action already running.
        workState?.cancel()

        delayTimer = Timer()
        workState = StandardWorkState()
        val theWorkState = workState ?: return
        delayTimer?.schedule(object : TimerTask() {
            override fun run() {
                action(inputText, theWorkState)
            }
        }, TIME_TO_WAIT_FOR_MORE_INPUT_MS)
    }

    companion object {
        private const val TIME_TO_WAIT_FOR_MORE_INPUT_MS = 1000L
    }
}
