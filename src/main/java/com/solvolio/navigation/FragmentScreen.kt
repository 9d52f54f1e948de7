package com.solvolio.navigation

import androidx.fragment.app.Fragment

/**
 * Extension of [Screen] which creates a new [Fragment] in response to a
 * [ScreenNavigation] or similar navigation operation.
 */
abstract class FragmentScreen : Screen() {
    /**
     * Creates a new [Fragment] to be inserted into the given [ScreenNavigation]
     *
     * @return a new [Fragment]
     */
    abstract fun createFragment(): Fragment
}
