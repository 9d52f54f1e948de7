/*
 * Turns raw heights from the shared KeyboardHeightProvider into a showing or hidden flag. It calls
 * visibilityObserver when the flag flips and visibleHeightChangeObserver when a showing keyboard
 * changes height. It registers in init, so the provider must already exist, and close unregisters
 * it.
 */
package com.solvolio.architecture.keyboard

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.utility.android.LengthUtility

class KeyboardVisibilityProvider(private val visibilityObserver: (Boolean)->Unit,
                                      private val visibleHeightChangeObserver: ()->Unit = {}) : CoroutineScopeBase() {
    companion object {
        private val MAXIMUM_KEYBOARD_HEIGHT_PX = LengthUtility.scaleDipToPx(450)
        /**
         * A height counts as showing only when it lies strictly between these two bounds, so a
         * zero reading means hidden.
         */
        private val MIMIMUM_KEYBOARD_HEIGHT_PX = LengthUtility.scaleDipToPx(100)
    }
    private var lastHeight = 0
    var keyboardShowing: Boolean = false
        private set

    fun getLastKeyboardHeight() : Int {
        return keyboardHeightProvider.getLastKnownHeight()
    }

    fun close() {
        keyboardHeightProvider.removeKeyboardHeightObserver(keyboardHeightObserver)
    }

    // Declared above init, so it is already set when init registers it.
    private val keyboardHeightObserver = object: KeyboardHeightObserver {
        override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
            val newKeyboardShowing = height > MIMIMUM_KEYBOARD_HEIGHT_PX && height < MAXIMUM_KEYBOARD_HEIGHT_PX
            if (newKeyboardShowing != keyboardShowing) {
                keyboardShowing = newKeyboardShowing
                visibilityObserver(newKeyboardShowing)
            } else if (newKeyboardShowing && height != lastHeight) {
                visibleHeightChangeObserver()
            }
            // Updated on every callback, including hidden readings.
            lastHeight = height
        }
    }

    private val keyboardHeightProvider : KeyboardHeightProvider
        get() {
            // Looked up on each access, so calls go to whichever instance is current at that
            // moment.
            return KeyboardHeightProvider.getInstance()
        }

    init {
        keyboardHeightProvider.addKeyboardHeightObserver(keyboardHeightObserver)
    }
}
