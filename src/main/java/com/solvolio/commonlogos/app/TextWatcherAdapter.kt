/*
 * Adapts a (String) -> Unit lambda to TextWatcher, leaving the two earlier callbacks empty and
 * reporting only the finished text.
 */
package com.solvolio.commonlogos.app

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher that passes the whole new text to [onTextChanged] after each change.
 */
class TextWatcherAdapter(private val onTextChanged: (String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // A null Editable becomes "", so the lambda never receives null.
        onTextChanged(s?.toString() ?: "")
    }
}
