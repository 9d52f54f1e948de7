package com.solvolio.utility.android;

/**
 * Provides services for manipulating and interrogating Android UI widgets.
 */
public final class WidgetUtility
{
    // Prevent instance creation.
    private WidgetUtility() {}
}
