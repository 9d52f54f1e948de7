package com.solvolio.architecture

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * A class that's able to replace fragments in a way that provides clear back stack navigation that is
 * not influenced by concurrent fragment replacements.
 *
 * Requires the related enum class to handle the actual screens to be able to be referenced by name, and to
 * offer the correct backstack level for each type.
 */
class BackStackManager(private val fragmentManager: FragmentManager) {
    /**
     * Replaces the current fragment with one of type [screen] managed by [BackStackManager].
     *
     * If a fragment with this type exists in the backstack it is immediately popped from the header of the backstack until a fragment with that type is exposed to the user.
     * Otherwise, all fragments beneath the specified fragment (determined by current [screen] and this fragment type [screen.getLevel]) in the stack are popped, then a new fragment is pushed.
     *
     * Note: This method currently assumes the container view is empty before fragment replacement occurs.
     *
     * @param screen The fragment's associated screen type.
     * @param optionalId An optional identifier to further distinguish between fragments of the same type. This identifier is combined with the screen name to create a unique, internal fragment name: "$screenName/$optionalId"
     * @param containerResId The container view to add the fragment to. Must be empty before performing the replace operation.
     * @param createFragment: The factory function that generates your fragment.
     */
    fun replaceFragment(
        screen: IScreenType,
        optionalId: String?,
        @IdRes containerResId: Int,
        createFragment: (IScreenType) -> Fragment
    ) {
        // A null id and an empty id produce the same name, "screen/".
        val localOptionalId = optionalId ?: ""

        // If an entry with this exact name exists, the stack is popped back to it, which keeps
        // that entry and reuses its fragment.
        if (backStackContains(screen, localOptionalId) && !screen.forceNewFragment()) {
            // Pop all the fragments above the one with the correct name
            fragmentManager.popBackStackImmediate(getFragmentName(screen, localOptionalId), 0)
        } else {
            // Pop all fragments until a fragment with lower level than the current screen is reached
            val lastBackStackType = getLastBackStackType(screen)
            // An empty stack counts as level -1, so any screen with level 0 or higher is pushed
            // without popping.
            val lastFragmentLevel = if (lastBackStackType == null) {
                -1
            } else {
                // The top entry's level comes from the incoming screen's getLevel, not from the
                // top type's own level property.
                screen.getLevel(lastBackStackType)
            }
            // A screen at the same level as the top, or lower, first removes entries until only
            // lower levels remain, so siblings replace each other rather than stack up.
            if (screen.level <= lastFragmentLevel) {
                // Pop all fragments until we reach a level below the current screen. This will ensure that the new default fragment exists.
                popBackStackUntilLevel(screen, screen.level - 1)
            }
            // Add the new default fragment to the backstack
            fragmentManager.beginTransaction()
                .replace(containerResId, createFragment(screen))
                // Add the fragment name to the backstack for later use.
                .addToBackStack(getFragmentName(screen, localOptionalId))
                .commit()
        }
    }

    /**
     * Compares full names, so the same screen with a different id does not match.
     */
    private fun backStackContains(searchType: IScreenType, id: String): Boolean {
        val fragmentName = getFragmentName(searchType, id)
        val backStackEntryCount = fragmentManager.backStackEntryCount
        if (backStackEntryCount <= 0) {
            return false
        }
        for (i in 0 until backStackEntryCount) {
            val name = fragmentManager.getBackStackEntryAt(i).name
            if (name == fragmentName) {
                return true
            }
        }
        return false
    }

    private fun getLastBackStackType(screen: IScreenType): IScreenType? {
        val backStackEntryCount = fragmentManager.backStackEntryCount
        if (backStackEntryCount <= 0) {
            return null
        }
        // Only the top entry is inspected; an entry with no name gives null, which the callers
        // treat as an empty stack.
        val name = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).name
        return if (name != null) {
            // The type is the text before the first "/", so screen names must not contain "/".
            screen.getValueOf(getType(name))
        } else null
    }

    private fun popBackStackUntilLevel(startingScreen: IScreenType, level: Int) {
        var popScreenType = getLastBackStackType(startingScreen)
        // Pops one entry at a time and checks the new top after each pop; it stops at an unnamed
        // entry or an empty stack.
        while (popScreenType != null && popScreenType.level > level) {
            fragmentManager.popBackStackImmediate()
            popScreenType = getLastBackStackType(startingScreen)
        }
    }

    /**
     * The same format is split by getType, so the two must stay in step.
     */
    private fun getFragmentName(screen: IScreenType, id: String) = "${screen.screenName}/$id"

    private fun getType(fragmentName: String): String {
        return fragmentName.split("/")[0]
    }


    /**
     * An interface that allows you to properly type, organize and view your screen types.
     *
     * All of your constants should have unique levels according to their visual hierarchical position.
     */
    interface IScreenType {
        fun getValueOf(screen: String): IScreenType
        fun getLevel(screen: IScreenType): Int
        val screenName: String
        val level: Int
        /**
         * Returning true always pushes a new fragment, even when one with the same name is already
         * on the stack.
         */
        fun forceNewFragment(): Boolean {
            // By default, allow reuse of back stack fragments. However, it can be overridden to always force a new fragment
            return false
        }
    }

    companion object
}
