/*
 * Holds one pending navigation to a screen, plus the dispatcher and history it will use. Each
 * option setter returns this same object so calls chain, and go() passes the object and its
 * history to the dispatcher.
 */
package com.solvolio.navigation

import com.solvolio.utility.RunnableOfT

class ScreenNavigation(private val dispatcher: ScreenDispatcher, private val history: ScreenHistory, val screen: Screen, public var addToHistory: Boolean = true, var animate: Boolean = true) {
    var onResult: (Any) -> Unit = {}

    fun excludeFromHistory(): ScreenNavigation {
        this.addToHistory = false
        return this
    }

    fun animate(shouldAnimate: Boolean): ScreenNavigation {
        this.animate = shouldAnimate
        return this
    }

    fun forResult(onResult: (Any) -> Unit): ScreenNavigation {
        this.onResult = onResult
        return this
    }

    fun forResult(t: RunnableOfT<Any>): ScreenNavigation {
        this.onResult = { t.run(it) }
        return this
    }

    fun go() {
        dispatcher.go(this, history);
    }

    /**
     * Equality and hash use only the screen and ignore the history, animation and result options.
     */
    override fun equals(other: Any?): Boolean {
        return other is ScreenNavigation && this.screen == other.screen
    }

    override fun hashCode(): Int {
        return this.screen.hashCode()
    }
}
