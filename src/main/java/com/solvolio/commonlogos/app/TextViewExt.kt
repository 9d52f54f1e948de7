/*
 * Wraps action in a TextWatcherAdapter and adds it, so calling this twice on one view adds two
 * listeners.
 */
package com.solvolio.commonlogos.app

import android.widget.TextView

/**
 * Calls [action] with the new text every time the user (or code) changes the view's text.
 */
fun TextView.ifChanges(action: (String) -> Unit) {
    addTextChangedListener(TextWatcherAdapter(action))
}
