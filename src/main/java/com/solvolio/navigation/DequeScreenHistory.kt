/*
 * Keeps a navigation history as a deque whose first element is the current screen. go only stages
 * its change: it queues exit, remove, add and enter steps on the transaction and stores a modified
 * copy of the deque as State, which takes effect once commitState receives it. goBack changes the
 * live deque at once and queues its steps. saveState and restoreState keep the screens, oldest
 * first, in a Bundle.
 */
package com.solvolio.navigation

import android.os.Bundle
import android.util.Log
import java.util.ArrayDeque

class DequeScreenHistory : ScreenHistory() {
    data class State(val deque: ArrayDeque<ScreenNavigation>)

    private var navigationDeque = ArrayDeque<ScreenNavigation>()

    override val current: ScreenNavigation?
        get() = navigationDeque.peek()

    @Synchronized
    override fun go(screenNavigation: ScreenNavigation, transaction: ITransaction) {
        /**
         * Works on a copy, so the live history stays unchanged until commitState applies the new
         * deque.
         */
        val newStack = navigationDeque.clone() as ArrayDeque<ScreenNavigation>

        val previous = newStack.peekFirst()

        /**
         * A navigation equal to the one already on top is ignored, and nothing is queued on the
         * transaction.
         */
        if (screenNavigation == previous) {
            Log.w(TAG, "Dropping navigation to same screen: ${screenNavigation.screen}")
            return
        }

        // Leave the previous screen unless the next one is shown above the content.
        if (previous != null && screenNavigation.screen.level != ScreenLevel.ABOVE_CONTENT) {
            transaction.exit(previous)

            // A previous entry not meant for history is popped, so a later goBack skips over it.
            if (!previous.addToHistory) {
                newStack.removeFirst()
            }

            if (previous.screen.retentionPolicy != ScreenRetentionPolicy.KEEP_ALIVE) {
                transaction.remove(previous)
            }
        }

        /**
         * Removing any earlier copy before pushing moves a revisited screen to the top instead of
         * listing it twice.
         */
        newStack.remove(screenNavigation)
        newStack.addFirst(screenNavigation)

        transaction.add(screenNavigation)
        transaction.enter(screenNavigation)
        transaction.state = State(newStack)
    }

    override fun canGoBack(): Boolean {
        return navigationDeque.size > 1
    }

    @Synchronized
    override fun goBack(dispatcher: ScreenDispatcher, transaction: ITransaction): Screen? {
        var newScreen: Screen? = null

        // With one entry or none, nothing changes and null is returned.
        if (navigationDeque.size > 1) {
            val exiting = navigationDeque.removeFirst()
            val newNav = navigationDeque.peekFirst()

            newScreen = newNav.screen

            val enteringNavigation =
                ScreenNavigation(dispatcher, this, newNav.screen)
            val removeNavigation =
                ScreenNavigation(dispatcher, this, exiting.screen)

            transaction.exit(removeNavigation)
            transaction.remove(removeNavigation)
            transaction.add(enteringNavigation)
            // If the leaving screen sat above the content, go never exited the screen beneath it,
            // so that screen is not entered again.
            if (removeNavigation.screen.level != ScreenLevel.ABOVE_CONTENT) {
                transaction.enter(enteringNavigation)
            }
        }

        return newScreen
    }

    @Synchronized
    override fun commitState(state: Any?) {
        if (state is State) {
            navigationDeque = state.deque
        } else {
            Log.e(TAG, "Cannot commit invalid state: $state")
        }
    }

    fun saveState(bundle: Bundle) {
        current?.let {
            bundle.putBoolean(KEY_CURRENT_HISTORY, it.addToHistory)
        }
        bundle.putParcelableArrayList(KEY_DEQUE, state)
    }

    fun restoreState(bundle: Bundle, dispatcher: ScreenDispatcher) {
        val states = bundle.getParcelableArrayList<Screen>(KEY_DEQUE) ?: listOf()

        // Screens arrive oldest first, so pushing each in turn leaves the last one on top; only
        // that last entry takes its addToHistory flag from the bundle, which defaults to true.
        for (i in 0 until states.size) {
            val screen = states[i]

            val addToHistory = if (i == states.size - 1) {
                bundle.getBoolean(KEY_CURRENT_HISTORY, true)
            } else {
                true
            }

            val nav = ScreenNavigation(dispatcher, this, screen, addToHistory)
            navigationDeque.push(nav)
        }

        // Drop entries from the top until a workspace screen is current.
        val deferredEmptyWorkspaceScreens = hashSetOf("WorkspaceScreen", "WorkspaceEditorScreen")
        while (true) {
            if (navigationDeque.size == 0) {
                // Nothing left to restore; stop here rather than fail.
                break;
            }
            val top = navigationDeque.peekFirst()
            if (deferredEmptyWorkspaceScreens.contains(top?.screen?.name)) {
                break
            }
            navigationDeque.removeFirst()
        }
    }

    private val state: ArrayList<Screen>
        get() {
            // For example, a deque of C, B, A with C current is saved as A, B, C, the order that
            // restoreState expects.
            val screens = navigationDeque.map { it.screen }.reversed().toList()

            return screens as? ArrayList<Screen>
                ?: ArrayList(screens)
        }

    companion object {
        private const val TAG = "DequeScreenHistory"
        private const val KEY_DEQUE = "com.solvolio.navigation.DequeScreenHistory:Deque"
        private const val KEY_CURRENT_HISTORY = "com.solvolio.navigation.DequeScreenHistory:CurrentHistory"
    }
}
