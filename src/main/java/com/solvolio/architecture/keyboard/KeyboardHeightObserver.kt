/*
 * Callback that receives each measured keyboard height with the Configuration orientation.
 */
package com.solvolio.architecture.keyboard

interface KeyboardHeightObserver {
    fun onKeyboardHeightChanged(height: Int, orientation: Int)
}
