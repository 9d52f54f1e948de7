package com.solvolio.commonlogos.app;

/**
 * Implemented by the activity that owns the navigation drawer.
 */
public interface IToggleNavigationDrawer
{
    /**
     * Opens the drawer when it is closed and closes it when it is open.
     */
    void toggleNavigationDrawer();
}
