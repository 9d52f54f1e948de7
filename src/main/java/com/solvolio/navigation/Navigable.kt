package com.solvolio.navigation

import android.os.Bundle

/**
 * Implemented by classes that can be 'navigated' to a state described by a bundle.
 */
interface Navigable {
    /**
     * Moves this object to the state encoded in bundle.
     */
    fun navigate(bundle: Bundle)
}
