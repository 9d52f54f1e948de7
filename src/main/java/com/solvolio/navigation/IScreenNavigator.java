package com.solvolio.navigation;

/**
 * Marker interface with no members.
 */
public interface IScreenNavigator {
}
