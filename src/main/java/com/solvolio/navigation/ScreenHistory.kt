/*
 * Declares the history contract: the current navigation, recording and undoing a navigation within
 * a transaction, storing state and checking whether back is possible.
 */
package com.solvolio.navigation

// history is invoked by the dispatcher
abstract class ScreenHistory {
    abstract val current: ScreenNavigation?
    abstract fun go(screenNavigation: ScreenNavigation, transaction: ITransaction);
    abstract fun goBack(dispatcher: ScreenDispatcher, transaction: ITransaction): Screen?;
    abstract fun commitState(state: Any?);
    abstract fun canGoBack(): Boolean
}
