package com.solvolio.navigation

/**
 * Keeps track of a current series of operations on [ScreenNavigation].
 */
interface ITransaction {
    /**
     * Adds a given [ScreenNavigation].
     *
     * @param toAdd the [ScreenNavigation] to add
     */
    fun add(toAdd: ScreenNavigation)

    /**
     * Enters a given [ScreenNavigation].
     *
     * @param toEnter the [ScreenNavigation] to enter
     */
    fun enter(toEnter: ScreenNavigation)

    /**
     * Exits a given [ScreenNavigation].
     *
     * @param toExit the [ScreenNavigation] to exit
     */
    fun exit(toExit: ScreenNavigation)

    /**
     * The state to store.
     */
    var state: Any?

    /**
     * Removes a given [ScreenNavigation].
     *
     * @param toRemove the [ScreenNavigation] to remove
     */
    fun remove(toRemove: ScreenNavigation)
}
