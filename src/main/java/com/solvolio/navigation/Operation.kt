/*
 * A base for operations, which derives a tag string by prefixing a screen's name.
 */
package com.solvolio.navigation

abstract class Operation {
    protected fun getTag(screen: Screen): String {
        return "com.solvolio.navigation.screen:" + screen.name
    }
}
