package com.solvolio.navigation

// ScreenDispatcher is the component that "actually does" the navigation
abstract class ScreenDispatcher {
    /**
     * Performs the navigation and is handed the history so it can record the step.
     */
    abstract fun go(navigation: ScreenNavigation, screenHistory: ScreenHistory);
    abstract fun goBack(screenHistory: ScreenHistory): Boolean;
}
