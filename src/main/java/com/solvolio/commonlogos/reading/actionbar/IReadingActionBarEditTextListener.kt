package com.solvolio.commonlogos.reading.actionbar

import androidx.appcompat.widget.SearchView

/**
 * Supplies everything the action bar needs to configure its edit text, queried when the listener
 * is set.
 */
interface IReadingActionBarEditTextListener {
    /**
     * Initial text to display in the edit text
     */
    fun getPrepopulatedText(): String

    /**
     * Query text listener for edit text events
     * @see [SearchView.OnQueryTextListener]
     */
    fun getOnQueryTextListener(): SearchView.OnQueryTextListener

    /**
     * Hint text to display in the edit text
     */
    fun getHintText(): String

    /**
     * Whether the edit text should respond to text changes or ignore them
     */
    fun allowEditingText(): Boolean

    /**
     * IME options for the edit text
     */
    fun getImeOptions(): Int
}
