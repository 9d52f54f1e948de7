package com.solvolio.navigation;

/**
 * Goes back through the screen history.
 */
public interface IScreenNavigator {
    boolean goBack();

    void goBackWithResult(Object result);
}
