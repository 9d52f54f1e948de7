/*
 * Lists the notes screens for BackStackManager, each with a depth level: 0 for the category root,
 * 1 for top lists, 2 for nested lists, and 3 for a single note, which also forces a new fragment.
 */
package com.solvolio.notes.view

import com.solvolio.architecture.BackStackManager

enum class NotesScreenType(override val level: Int) : BackStackManager.IScreenType {
    MAIN_CATEGORIES(0),
    ALL_NOTES(1),
    LIST_NOTES(1),
    NOTEBOOKS(1),
    GROUPS(1),
    TRASH(1),
    TRASH_NOTES(2),
    TRASH_NOTEBOOKS(2),
    NOTES_FOR_NOTEBOOK(2),
    NOTE(3) {
        override fun forceNewFragment(): Boolean {
            return true
        }
    };

    override val screenName: String = name

    /**
     * valueOf throws IllegalArgumentException for a name that matches no constant, and the String
     * getLevel overload inherits that.
     */
    override fun getValueOf(screen: String): NotesScreenType {
        return valueOf(screen)
    }

    override fun getLevel(screen: BackStackManager.IScreenType): Int {
        // Reads the passed screen's level and ignores the receiver, so any constant works as the
        // receiver.
        return screen.level
    }

    fun getLevel(screen: String): Int {
        return getLevel(getValueOf(screen))
    }
}
